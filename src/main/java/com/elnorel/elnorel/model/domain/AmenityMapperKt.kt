/*
 * Turns amenity DTOs into domain models and builds the weekly opening-hours list shown for an
 * amenity. groupTimeRestrictions walks the restrictions day by day and calls toDaySchedule, which
 * passes each open and close time through formatTime to get a 12-hour range. toAmenitySpace fills
 * absent API values with defaults.
 */
package com.elnorel.elnorel.model.domain

import app.schedule.RecurringAccessTime
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.ApiAmenitySpace
import com.elnorel.elnorel.model.dto.TimeRestrictionsDevice
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private val Date.millis: Long
    get() = time

fun BmxPanelTimeRestrictions.toDaySchedule(dayOfWeek: String): RecurringAccessTime {
    val timeRange = arrayListOf<String>()
    // When the open and close times are both midnight, the full-day text is shown instead of a
    // range.
    if (openTime == "00:00" && closeTime == "00:00") {
        timeRange.add(ElnoRelApplication.getAppResources().getString(R.string.amenity_details_available_full_day))
    } else {
        // Both times must be non-null. For example, 09:30 and 17:00 give "9:30 AM - 5:00 PM".
        timeRange.add("${openTime!!.formatTime()} - ${closeTime!!.formatTime()}")
    }
    // Only the first letter of the day label is upper-cased.
    return RecurringAccessTime(dayOfWeek.capitalize(Locale.ROOT), timeRange)
}

private fun String.formatTime(): String {
    // Expects an "HH:mm" string. Fewer than two parts, or non-numeric parts, throw. Hours are read
    // as 24-hour, so 13 becomes 1 PM.
    val parts = this.split(":")

    // Uses today's date in the default time zone. Only the hour and minute reach the output.
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, parts[0].toInt())
    calendar.set(Calendar.MINUTE, parts[1].toInt())
    calendar.set(Calendar.SECOND, 0)

    val output = Date()
    output.time = calendar.time.millis

    // Locale.US keeps the AM/PM markers in English whatever the device locale is.
    return SimpleDateFormat("h:mm a", Locale.US).format(output)
}

fun List<BmxPanelTimeRestrictions>.groupTimeRestrictions(): List<RecurringAccessTime> {
    // The set keeps insertion order, so days appear in fullWeekDaysList order as the entries first
    // reach them.
    val schedule = mutableSetOf<RecurringAccessTime>()
    val weekDays = map { entry ->
        entry.weekdays?.let { selectedDays ->
            val sum = mutableSetOf<String>()
            forEach { days ->
                sum.addAll(selectedDays)
            }

            for (day in TimeRestrictionsDevice.fullWeekDaysList) {
                if (sum.contains(day)) {
                    // For each day, every restriction covering that day is gathered, not just the
                    // current entry, and weekdays must be non-null on all of them. As a result,
                    // the same day is rebuilt once for each entry that lists it.
                    filter { timeRestriction ->
                        timeRestriction.weekdays!!.contains(day)
                    }.map { data ->
                        data.toDaySchedule(day)
                    }.takeIf { it.isNotEmpty() }?.let { items ->
                        if (items.size > 1) {
                            // Several restrictions on the same day are merged into one entry
                            val timeRange = mutableListOf<Any?>()
                            // For example, 09:00-12:00 and 13:00-17:00 on the same day produce one
                            // entry whose ranges are "9:00 AM - 12:00 PM" then "1:00 PM - 5:00
                            // PM", in input order.
                            items.forEach {
                                timeRange.addAll(it.timeRange)
                            }
                            if (timeRange.isNotEmpty()) {
                                schedule.add(RecurringAccessTime(day.capitalize(Locale.ROOT), timeRange))
                            }
                        } else schedule.add(items[0])
                    }
                }
            }
        }
    }
    return schedule.toList()
}

fun ApiAmenitySpace.toAmenitySpace(): BmxAmenitySpace {
    // Seconds are scaled to milliseconds. An unrecognised or missing rate type falls back to
    // per-hour pricing, a missing occupancy falls back to 1, and missing image fields become empty
    // strings.
    return BmxAmenitySpace(
        amenitySpaceId = id,
        name = name,
        maxReservationDurationMillis = maxReservationDurationSeconds?.times(1000) ?: 0,
        rateType = rateType?.let { rate -> BmxAmenitySpace.RateType.values().firstOrNull { it.type == rate }} ?: BmxAmenitySpace.RateType.PER_HOUR,
        maxOccupancy = maxOccupancy ?: 1,
        instructions = instructions ?: "",
        reservationFeeCents = reservationFeeCents ?: 0,
        isReservationsEnabled = isReservationsEnabled,
        imageSet = BmxImageSet(
            md5Checksum = image?.md5Checksum ?: "",
            mimetype = image?.mimetype ?: "",
            thumbUrl = image?.urls?.thumb ?: "",
            smallUrl = image?.urls?.small ?: "",
            mediumUrl = image?.urls?.medium ?: "",
            largeUrl = image?.urls?.large ?: ""
        ),
        description = description ?: "",
        schedulingIncrement = schedulingIncrement ?: 0,
        minimumLeadTime = minimumLeadTime ?: 0,
        maximumLeadTime = maximumLeadTime ?: 0,
        policies = policies?.map { BmxPolicyPdf(
            name = it.name ?: "",
            url = it.url ?: ""
        ) },
        timeRestrictions = getTimeRestrictions().map { BmxPanelTimeRestrictions(
            openTime = it.openTime ?: "",
            closeTime = it.closeTime ?: "",
            weekdays = it.weekdays ?: emptyList()
        ) },
        reservationApprovalRequired = reservationApprovalRequired ?: false,
        reservationApprovalSubmissionMessage = reservationApprovalSubmissionMessage
    )
}
