/*
 * Limits a MaterialDatePicker to days from today (UTC) through the day of a given start time, and
 * is Parcelable so the picker can save and restore it.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_key_settings

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar

class ReservationDateConstraint(private val startTime: Calendar) : CalendarConstraints.DateValidator, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(startTime)
    }

    /**
     * Accepts date only when it is at or after today's UTC midnight and strictly before 23:59
     * local time on startTime's day, with seconds kept from startTime. Example: a startTime of day
     * D at 10:00 allows D but rejects D+1.
     */
    override fun isValid(date: Long): Boolean {
        val resultDate = Calendar.getInstance()
        resultDate.timeInMillis = date

        val reservationStartCal = Calendar.getInstance()
        reservationStartCal.clear()
        reservationStartCal.timeInMillis = startTime.timeInMillis
        reservationStartCal[Calendar.HOUR_OF_DAY] = 23
        reservationStartCal[Calendar.MINUTE] = 59

        val startDate = MaterialDatePicker.todayInUtcMilliseconds()
        return date >= startDate && resultDate.before(reservationStartCal)
    }

    class
    Creator : Parcelable.Creator<ReservationDateConstraint> {
        override fun createFromParcel(`in`: Parcel): ReservationDateConstraint {
            val startTime = `in`.readSerializable() as Calendar
            return ReservationDateConstraint(startTime)
        }

        override fun newArray(size: Int): Array<ReservationDateConstraint?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * The framework looks up this static field by name to rebuild the validator from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ReservationDateConstraint> = Creator()
    }
}
