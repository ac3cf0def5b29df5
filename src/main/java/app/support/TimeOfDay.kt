/*
 * Holds a clock time as an hour and minute, plus a Date for that time on the date startOfToday
 * yields. A value is built either from an "HH:mm" string or from a Date. compareTo uses only hour
 * and minute, so values on different dates compare equal when their clock times match.
 */
package app.support

import analytics.events.startOfToday
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeOfDay : Comparable<TimeOfDay>{
    private val calendar = Calendar.getInstance().startOfToday()
    private var timeString: String? = null
    private var hour = 0
    private var minute = 0
    private var time: Date

    constructor(time: String, timeZone: TimeZone = TimeZone.getDefault()) {
        this.timeString = time
        val strings = time.split(":")
        // Parts after the second are ignored, so "09:30:15" is 9:30. Fewer than two parts throws
        // IllegalArgumentException, and non-numeric parts throw from toInt.
        require(strings.size >= 2) { "Invalid Timestamp $time" }
        hour = strings[0].toInt()
        minute = strings[1].toInt()

        // Seconds and milliseconds are cleared so time falls on the minute; the date is today's in
        // the building's zone, as startOfToday gives it, so that it compares with startOfToday.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)

        this.time = calendar.time
    }

    constructor(date: Date, timeZone: TimeZone? = TimeZone.getDefault()) {
        calendar.time = date
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        time = calendar.time
        // Hour and minute are read back by formatting the Date as "HH:mm", so they follow the
        // formatter's default time zone.
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        val dateString = format.format(calendar.time)
        val strings = dateString.split(":")
        hour = strings[0].toInt()
        minute = strings[1].toInt()
    }

    override fun compareTo(other: TimeOfDay): Int {
        return when {
            hour < other.hour -> -1
            hour > other.hour -> 1
            minute < other.minute -> -1
            minute > other.minute -> 1
            else -> 0
        }
    }

    /**
     * Unlike compareTo, this Date also carries the date part.
     */
    fun getTime(): Date = time

    fun getHour(): Int = hour

    fun getMinute(): Int = minute
}
