/*
 * Wraps a single amenity id as a Parcelable value. The parcel carries only that string, and
 * equality and hashing depend on the id alone.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

class BmxAccessPointAmenity(private val id: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(  parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        Unit
    }

    class AmenityCreator: Parcelable.Creator<BmxAccessPointAmenity> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // A null id in the parcel throws NullPointerException here.
            BmxAccessPointAmenity(
                id = readString()!!
            )
        }

        override fun newArray(size: Int): Array<out BmxAccessPointAmenity?>? = arrayOfNulls(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // An is-check is used, so subclasses with the same id compare equal.
        if (other !is BmxAccessPointAmenity) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String {
        return "BmxAccessPointAmenity(id=$id)"
    }


    companion object {
        @JvmField
        val CREATOR = AmenityCreator()
    }
}
