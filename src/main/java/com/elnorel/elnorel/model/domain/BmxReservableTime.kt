/*
 * Holds one bookable time slot as start and end Calendars and parcels them as Serializable values,
 * start first.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

data class BmxReservableTime(val startsAt: Calendar, val endsAt: Calendar) : Parcelable {
    /**
     * Both reads are cast to a non-null Calendar, which matches writeToParcel, since it always
     * writes both fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as Calendar,
        parcel.readSerializable() as Calendar
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(startsAt)
        parcel.writeSerializable(endsAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<BmxReservableTime> {
            override fun createFromParcel(parcel: Parcel) = BmxReservableTime(parcel)
            override fun newArray(size: Int): Array<BmxReservableTime?> = arrayOfNulls(size)
        }
    }
}
