/*
 * Describes a lock with required id, name and site plus a pairing flag, and moves it across a
 * Parcel. The write order is the read order.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

data class LornenoLock(val deviceId: String, val name: String, val isPaired: Boolean = false, val siteId: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(name)
        // Parcel has no boolean writer used here, so it is stored as 1 or 0 and read back as != 0.
        dest.writeInt(if (isPaired) 1 else 0)
        dest.writeString(siteId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LornenoLock> {
            override fun createFromParcel(source: Parcel): LornenoLock {
                // Arguments are evaluated left to right, which matches the write order, and !!
                // makes a null string fail here.
                return LornenoLock(source.readString()!!, source.readString()!!, source.readInt() != 0, source.readString()!!)
            }

            override fun newArray(size: Int): Array<LornenoLock?> {
                return arrayOfNulls(size)
            }
        }
    }
}
