/*
 * Carries a vehicle and the authority that issued its licence plate between Android components as
 * a Parcel. Vehicle.writeToParcel writes its own strings and places the issuer's three strings in
 * the middle of the stream. Vehicle.CREATOR reads them back in exactly that order, calling the
 * issuer's creator at the same point. Any change to the field order or count must be made in both
 * the writer and the reader, or every later field will be read from the wrong slot.
 */
package com.elnorel.elnorel.model.dto

import android.os.Parcel
import android.os.Parcelable

data class Vehicle(
    val id: String,
    val licensePlateNumber: String,
    val issuer: LicensePlateIssuer,
    val make: String? = null,
    val model: String? = null,
    val type: String? = null,
    val color: String? = null,
) : Parcelable {

    data class LicensePlateIssuer(
        val id: String,
        val name: String,
        val country: String,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(country)
        }

        companion object CREATOR : Parcelable.Creator<LicensePlateIssuer> {
            override fun createFromParcel(parcel: Parcel): LicensePlateIssuer {
                // The required fields are asserted non-null, so a parcel holding null here throws
                // a NullPointerException instead of yielding an issuer.
                val id = parcel.readString()!!
                val name = parcel.readString()!!
                val country = parcel.readString()!!
                return LicensePlateIssuer(id, name, country)
            }

            override fun newArray(size: Int): Array<LicensePlateIssuer?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(licensePlateNumber)
        // The issuer is written inline rather than as a nested Parcelable, so three strings sit
        // between licensePlateNumber and make with no marker or length.
        issuer.writeToParcel(dest, flags)
        dest.writeString(make)
        dest.writeString(model)
        dest.writeString(type)
        dest.writeString(color)
    }

    companion object CREATOR : Parcelable.Creator<Vehicle> {

        override fun createFromParcel(parcel: Parcel): Vehicle {
            val id = parcel.readString()!!
            val licensePlateNumber = parcel.readString()!!
            // This must run right after the plate number to consume the three inline issuer
            // strings written by writeToParcel.
            val issuer: LicensePlateIssuer =
                LicensePlateIssuer.CREATOR.createFromParcel(parcel)
            // The optional fields read back as null when they were written as null, which matches
            // their constructor defaults.
            val make = parcel.readString()
            val model = parcel.readString()
            val type = parcel.readString()
            val color = parcel.readString()

            return Vehicle(
                id = id,
                licensePlateNumber = licensePlateNumber,
                issuer = issuer,
                make = make,
                model = model,
                type = type,
                color = color,
            )
        }

        override fun newArray(size: Int): Array<Vehicle?> = arrayOfNulls(size)
    }
}
