/*
 * Holds the four nullable identifiers of a Yale lock as a SmartLockDetails that can be passed
 * through an Android Parcel. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor reads them back in that same order, so the two must change together. fromDetails
 * copies the same four fields out of the fragment's OnYaleSmartLockDetails payload.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

import app.fragment.SmartLockFragment

import lock.SmartLockDetails

data class YaleSmartLockDetails(
    val houseId: String?,
    val accessToken: String?,
    val lockId: String?,
    val serialNumber: String?,
) : SmartLockDetails, Parcelable {
    /**
     * Reads the strings in the order writeToParcel wrote them; a field written as null comes back
     * as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(houseId)
        parcel.writeString(accessToken)
        parcel.writeString(lockId)
        parcel.writeString(serialNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<YaleSmartLockDetails> {
        override fun createFromParcel(parcel: Parcel): YaleSmartLockDetails {
            return YaleSmartLockDetails(parcel)
        }

        override fun newArray(size: Int): Array<YaleSmartLockDetails?> {
            return arrayOfNulls(size)
        }

        fun fromDetails(details: SmartLockFragment.OnYaleSmartLockDetails): YaleSmartLockDetails {
            return YaleSmartLockDetails(
                details.houseId,
                details.accessToken,
                details.lockId,
                details.serialNumber
            )
        }
    }

}
