/*
 * Holds one postal address with an id and optional phone number and state, and lets Android pass
 * it between components as a Parcelable. writeToParcel writes the seven fields as strings in a
 * fixed order, and AddressCreator reads them back in that same order. Any change to one of these
 * orders must be made to the other as well. Two instances are equal when all seven fields match,
 * and hashCode combines the same fields.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

class BmxAddress(
    val id: String,
    val address: String,
    val city: String,
    val country: String,
    val zipcode: String,
    val phoneNumber: String?,
    val state: String?,
): Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The order here is the parcel format: createFromParcel reads the fields back positionally, so
     * reordering, adding or removing a write without the matching read shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(address)
            writeString(city)
            writeString(country)
            writeString(zipcode)
            writeString(phoneNumber)
            writeString(state)
        }
    }

    class AddressCreator: Parcelable.Creator<BmxAddress> {
        /**
         * The first five reads are non-null asserted because writeToParcel only writes those
         * fields from non-nullable properties. A parcel built some other way with a null in one of
         * those slots throws here.
         */
        override fun createFromParcel(source: Parcel): BmxAddress =
            with(source) {
                return@with BmxAddress(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString(),
                    readString()
                )
            }

        override fun newArray(size: Int): Array<BmxAddress?> = arrayOfNulls(size)

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxAddress) return false

        if (id != other.id) return false
        if (address != other.address) return false
        if (city != other.city) return false
        if (country != other.country) return false
        if (zipcode != other.zipcode) return false
        if (phoneNumber != other.phoneNumber) return false
        if (state != other.state) return false

        return true
    }

    /**
     * Hashes the same seven fields that equals compares, which keeps equal objects on equal
     * hashes. A null phoneNumber or state adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + zipcode.hashCode()
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BmxAddress(" +
                "id=$id, " +
                "address=$address, " +
                "city=$city, " +
                "country=$country, " +
                "zipcode=$zipcode, " +
                "phoneNumber=$phoneNumber, " +
                "state=$state" +
                ")"
    }

    companion object {
        /**
         * The static CREATOR field is what the Android Parcelable machinery looks up to rebuild
         * instances, so it must stay a JvmField on the companion.
         */
        @JvmField
        val CREATOR = AddressCreator()
    }

}
