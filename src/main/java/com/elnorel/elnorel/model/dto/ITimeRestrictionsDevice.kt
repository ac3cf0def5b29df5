/*
 * Declares the time-restriction queries a device answers: the next opening as text or as a Date,
 * an access schedule built with an Android Context, the end of the current reservation,
 * availability now with its owner, and whether the door stays open.
 */
package com.elnorel.elnorel.model.dto

import android.content.Context

import com.elnorel.elnorel.domain.model.ReservationOwner

import java.text.ParseException
import java.util.Date

import kotlin.Pair

interface ITimeRestrictionsDevice {

    @Throws(ParseException::class)
    fun nextTimeOpens(): String

    fun accessSchedule(context: Context): List<Pair<String, String>>

    fun timeCurrentReservationEnds(): String

    /**
     * @return whether the device is available now, paired with the reservation owner
     */
    fun isAvailableNow(): kotlin.Pair<Boolean, ReservationOwner?>


    fun isDoorAlwaysOpen(): Boolean

    @Throws(ParseException::class)
    fun nextTimeCalendarOpens(): Date?

    @Throws(ParseException::class)
    fun nextTimeCalendarClose(): Date?
}
