/*
 * Optional open and close times and a weekday list for a panel. All three are nullable and
 * parcelable, so nulls survive a round trip.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

data class BmxPanelTimeRestrictions(
    val openTime: String? = null,
    val closeTime: String? = null,
    val weekdays: List<String>? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(openTime)
        out.writeString(closeTime)
        out.writeStringList(weekdays)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxPanelTimeRestrictions> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<BmxPanelTimeRestrictions> {
        /**
         * readString and createStringArrayList return null for values written as null, so a
         * missing weekday list stays null rather than becoming empty.
         */
        override fun createFromParcel(`in`: Parcel) = BmxPanelTimeRestrictions(
            openTime = `in`.readString(),
            closeTime = `in`.readString(),
            weekdays = `in`.createStringArrayList()
        )

        override fun newArray(size: Int) = arrayOfNulls<BmxPanelTimeRestrictions>(size)
    }
}
