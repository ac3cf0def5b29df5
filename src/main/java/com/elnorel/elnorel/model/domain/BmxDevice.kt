/*
 * Base device model whose id and name round-trip through a Parcel, id first, then name.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

/**
 * The class and its properties are open so subclasses can override id and name. createFromParcel
 * here always builds a plain BmxDevice from the two strings.
 */
open class BmxDevice(
    open val id: String,
    open val name: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BmxDevice> {
        override fun createFromParcel(parcel: Parcel): BmxDevice {
            return BmxDevice(
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<BmxDevice?> {
            return arrayOfNulls(size)
        }
    }
}
