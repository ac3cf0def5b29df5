/*
 * Date validator for a Material date picker that accepts days from today, by the picker's UTC
 * clock, up to the day of startTime. Being parcelable lets the picker's constraints survive saved
 * state.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_key_settings

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar

@StabilityInferred(parameters = 0)
class ReservationDateConstraint(private val startTime: Calendar) : CalendarConstraints.DateValidator, Parcelable {

    override fun isValid(date: Long): Boolean {
        val calendarDate = Calendar.getInstance().apply {
            timeInMillis = date
        }
        // The end is startTime's day at 23:59, with its seconds and milliseconds kept. Example:
        // startTime 10:30:15 on a day gives an end of 23:59:15 that day, so an earlier moment on
        // that day passes and any moment on the next day fails.
        val endTime = Calendar.getInstance().apply {
            clear()
            timeInMillis = startTime.timeInMillis
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
        }
        // Today itself passes because the comparison is inclusive.
        return date >= MaterialDatePicker.todayInUtcMilliseconds() && calendarDate.before(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads this single Serializable back, so the write and read order must
        // match.
        dest.writeSerializable(startTime)
    }

    companion object CREATOR : Parcelable.Creator<ReservationDateConstraint> {
        override fun createFromParcel(parcel: Parcel): ReservationDateConstraint {
            return ReservationDateConstraint(parcel.readSerializable() as Calendar)
        }

        override fun newArray(size: Int): Array<ReservationDateConstraint?> {
            return arrayOfNulls(size)
        }
    }
}
