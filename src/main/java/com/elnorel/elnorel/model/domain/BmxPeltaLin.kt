/*
 * Holds one entry with an id, optional name and image URLs, an approval method, an optional logged
 * time and a station name. It passes through an Android Parcel: writeToParcel writes the fields in
 * a fixed order, and createFromParcel must read them back in exactly that order.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class BmxPeltaLin(
    val id: String,
    val name: String? = null,
    val mediumImageUrl: String? = null,
    val thumbImageUrl: String? = null,
    val approvalMethod: VisitorApprovalMethod = VisitorApprovalMethod.UNKNOWN,
    val loggedAt: Date?,
    val frontDeskStationName: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(name)
        writeString(mediumImageUrl)
        writeString(thumbImageUrl)
        // The enum is stored by constant name, so renaming a constant stops older parcels from
        // reading back, because valueOf then throws.
        writeString(approvalMethod.name)
        writeSerializable(loggedAt)
        writeString(frontDeskStationName)
    }

    companion object CREATOR : Parcelable.Creator<BmxPeltaLin> {
        override fun createFromParcel(parcel: Parcel): BmxPeltaLin = parcel.run {
            return BmxPeltaLin(
                readString()!!,
                readString(),
                readString(),
                readString(),
                VisitorApprovalMethod.valueOf(readString()!!),
                readSerializable() as Date?,
                readString()
            )
        }

        override fun newArray(size: Int): Array<BmxPeltaLin?> {
            return arrayOfNulls(size)
        }
    }
}
