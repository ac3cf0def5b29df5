/*
 * A fob credential with an optional brand and optional block timestamp, parcelled by hand. Each
 * nullable field is preceded by an int flag, 0 for null and 1 for present, so the reader knows
 * whether a value follows.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class BmxFob(
    val id: String,
    val brand: DeviceBrand?,
    val identifier: String,
    val blockedAt: Long? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            if (brand == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The brand is written inline by its own writeToParcel, not by writeParcelable, so
                // no class name is stored and the reader must call DeviceBrand.CREATOR directly.
                brand.writeToParcel(dest, flags)
            }
            writeString(identifier)

            if (blockedAt == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(blockedAt)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxFob> {
        /**
         * Arguments are evaluated in the order written, which matches the write order. Each
         * readInt flag is consumed before its optional value is read.
         */
        override fun createFromParcel(parcel: Parcel): BmxFob {
            return with(parcel) {
                BmxFob(
                    id = readString()!!,
                    brand = if (readInt() == 0) null else DeviceBrand.CREATOR.createFromParcel(parcel),
                    identifier = readString()!!,
                    blockedAt = if (readInt() != 0) readLong() else null
                )
            }
        }

        override fun newArray(size: Int): Array<BmxFob?> {
            return arrayOfNulls(size)
        }
    }
}
