/*
 * Carries device and clip details as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and createFromParcel reads them back in that same order.
 */
package com.tallevo.network.model

import android.os.Parcel
import android.os.Parcelable

data class Nest(
    val deviceName: String?,
    val activityZones: List<String>,
    val animatedURL: String?,
    val imageURL: String?,
    val startTime: String?,
    val endTime: String?,
    val appURL: String?
) : Parcelable {
    /**
     * Nothing in this class needs special content flags, so it reports none.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceName)
        parcel.writeStringList(activityZones)
        parcel.writeString(animatedURL)
        parcel.writeString(imageURL)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(appURL)
    }

    companion object CREATOR : Parcelable.Creator<Nest> {
        override fun createFromParcel(parcel: Parcel): Nest {
            return Nest(
                parcel.readString(),
                parcel.createStringArrayList()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Nest?> {
            return arrayOfNulls(size)
        }
    }

}
