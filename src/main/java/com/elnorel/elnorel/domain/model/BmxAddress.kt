/*
 * Holds a postal address with an id and an optional phone number and state, with value equality
 * and Parcel transport. writeToParcel writes all seven fields as strings in constructor order, and
 * CREATOR.createFromParcel reads them back in that same order. Reordering either side shifts every
 * later field. No presence flags are written, so the nullable strings depend on Parcel's own
 * null-string encoding.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

class BmxAddress(
    private val addressId: String,
    private val streetAddress: String,
    private val city: String,
    private val country: String,
    private val zipcode: String,
    private val phoneNumber: String?,
    private val state: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxAddress) return false

        // All seven fields take part, so two addresses with the same id but different phone
        // numbers are unequal.
        if (addressId != other.addressId) return false
        if (streetAddress != other.streetAddress) return false
        if (city != other.city) return false
        if (country != other.country) return false
        if (zipcode != other.zipcode) return false
        if (phoneNumber != other.phoneNumber) return false
        if (state != other.state) return false

        return true
    }

    /**
     * Combines the same fields as equals using the 31-multiplier scheme. Null optional fields add
     * 0, so equal objects still get equal hashes.
     */
    override fun hashCode(): Int {
        var result = addressId.hashCode()
        result = 31 * result + streetAddress.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + zipcode.hashCode()
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BmxAddress(id=$addressId, address=$streetAddress, city=$city, country=$country, zipcode=$zipcode, phoneNumber=$phoneNumber, state=$state)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(addressId)
            writeString(streetAddress)
            writeString(city)
            writeString(country)
            writeString(zipcode)
            writeString(phoneNumber)
            writeString(state)
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxAddress> {
        override fun createFromParcel(parcel: Parcel): BmxAddress {
            // The first five reads use !!, so a null in any required position throws
            // NullPointerException.
            return BmxAddress(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BmxAddress?> {
            return arrayOfNulls(size)
        }
    }
}
