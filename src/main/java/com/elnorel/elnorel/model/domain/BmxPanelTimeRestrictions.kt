/*
 * Carries a panel's opening time, closing time and the weekdays they apply to, all optional,
 * across Parcel boundaries in that order.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

data class BmxPanelTimeRestrictions(val openTime: String?, val closeTime: String?, val weekdays: List<String>?) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openTime)
        parcel.writeString(closeTime)
        // A null weekday list is written as a null marker, so createStringArrayList reads it back
        // as null rather than as an empty list.
        parcel.writeStringList(weekdays)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<BmxPanelTimeRestrictions> {
            override fun createFromParcel(parcel: Parcel) = BmxPanelTimeRestrictions(parcel)
            override fun newArray(size: Int): Array<BmxPanelTimeRestrictions?> = arrayOfNulls(size)
        }
    }
}
