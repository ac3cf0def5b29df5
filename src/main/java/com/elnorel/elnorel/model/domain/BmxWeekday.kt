/*
 * Names the seven weekdays by upper-case codes and converts them to and from java.util.Calendar
 * day constants and dates. calendarDayOfWeek gives the target that toClosestCalendarDay steps
 * toward, and fromDate reads the day in the default time zone.
 */
package com.elnorel.elnorel.model.domain

import app.support.TimeOfDay
import java.util.Calendar
import java.util.Date
import java.util.Locale

enum class BmxWeekday(val weekday: String) {
    Monday("MONDAY"),
    Tuesday("TUESDAY"),
    Wednesday("WEDNESDAY"),
    Thursday("THURSDAY"),
    Friday("FRIDAY"),
    Saturday("SATURDAY"),
    Sunday("SUNDAY");

    /**
     * Built from the code's first two letters, lowercased, with the first letter then capitalised,
     * so "MONDAY" gives "Mo" and "THURSDAY" gives "Th".
     */
    val iso8601Symbol: String = weekday
        .take(2).lowercase(Locale.ROOT)
        .lowercase(Locale.getDefault())
        .replaceFirstChar { it.uppercase(Locale.ROOT) }

    /**
     * Starts at the current moment and moves forward one whole day at a time until the day
     * matches, so today is returned if it already matches, and on a Wednesday Friday takes two
     * steps. Only hour and minute are replaced, so seconds and milliseconds stay as they are now.
     */
    fun toClosestCalendarDay(withTime: TimeOfDay? = null): Calendar {
        val now = Calendar.getInstance().apply {
            while (get(Calendar.DAY_OF_WEEK) != calendarDayOfWeek) {
                // one day in milliseconds
                timeInMillis += 24 * 60 * 60 * 1000L
            }
        }

        if (withTime != null) {
            now.set(Calendar.HOUR_OF_DAY, withTime.getHour())
            now.set(Calendar.MINUTE, withTime.getMinute())
        }

        return now
    }

    val calendarDayOfWeek: Int
        get() = when (this) {
            Sunday -> Calendar.SUNDAY
            Monday -> Calendar.MONDAY
            Tuesday -> Calendar.TUESDAY
            Wednesday -> Calendar.WEDNESDAY
            Thursday -> Calendar.THURSDAY
            Friday -> Calendar.FRIDAY
            Saturday -> Calendar.SATURDAY
        }

    companion object {
        /**
         * Matching is exact, so "MONDAY" is found but "Monday" throws.
         */
        fun findByWeekday(search: String) = values().find { it.weekday == search }
            ?: throw IllegalArgumentException("No BmxWeekday with value $search")

        fun fromDate(date: Date) = with(Calendar.getInstance()) {
            timeInMillis = date.time
            when (get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> Sunday
                Calendar.MONDAY -> Monday
                Calendar.TUESDAY -> Tuesday
                Calendar.WEDNESDAY -> Wednesday
                Calendar.THURSDAY -> Thursday
                Calendar.FRIDAY -> Friday
                Calendar.SATURDAY -> Saturday
                else -> BmxWeekday.Sunday
            }
        }
    }
}
