/*
 * Wraps an amenity identifier that can be parcelled. Its equality, hash and text form come from
 * that id alone, and the Parcel holds only the id string.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

class BmxAccessPointAmenity(
    private val id: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // The id is the only value in the Parcel, and createFromParcel reads it back as one
        // string.
        dest.writeString(id)
    }

    /**
     * Two amenities are equal exactly when their ids match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxAccessPointAmenity) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "BmxAccessPointAmenity(id=$id)"
    }

    companion object CREATOR : Parcelable.Creator<BmxAccessPointAmenity> {
        override fun createFromParcel(parcel: Parcel): BmxAccessPointAmenity {
            // A null string in the Parcel throws here, because id cannot be null.
            return BmxAccessPointAmenity(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BmxAccessPointAmenity?> {
            return arrayOfNulls(size)
        }
    }

}
