/*
 * Formats and parses dates and times with SimpleDateFormat, and merges a picked date and a picked
 * time into one instant in a given zone. Each call builds its own formatter instead of sharing
 * one. Formatting uses the zone of the Calendar passed in. parseIsoDate tries several patterns and
 * returns null if none fits, while parseDate and parseDateTime throw on bad input. Zone IDs are
 * checked against the JVM's list of known zones, which is built once, on first use.
 */
package app.support

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object DateTimeUtils {
    /** The object itself, as its callers reach it. */
    @JvmField
    val instance: DateTimeUtils = this


    /**
     * parseIsoDate tries these in order and keeps the first that parses. A string with fractional
     * seconds fails the first pattern at the dot, so the second pattern reads it.
     */
    private val dateTimePatterns = listOf(
        // Local time with tz offset
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        // With milliseconds + tz offset
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"
    )

    /**
     * getTimeZoneOrDefault uses this set, so checking an ID is a hash lookup rather than a scan of
     * the array.
     */
    private val timeZoneIds: Set<String> by lazy { TimeZone.getAvailableIDs().toHashSet() }

    /**
     * The output ends in a numeric offset without a colon, such as +0200, and has no milliseconds.
     * It is written in the calendar's own zone, not the device zone.
     */
    fun formatIsoDateTime(calendar: Calendar): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        formatter.timeZone = calendar.timeZone
        return formatter.format(calendar.time)
    }

    /**
     * Expects a 24-hour string with the hour at chars 0-1 and the minute at chars 3-4. Null,
     * empty, or four chars or fewer come back unchanged, with null as "". Examples: "13:05" gives
     * "1:05 PM" and "00:30" gives "12:30 AM". A hour that is not a number throws
     * NumberFormatException.
     */
    fun formatHourMinute(input: String?): String {
        if (input.isNullOrEmpty() || input.length <= 4) return input ?: ""

        val rawHour = input.substring(0, 2).toInt()
        val minute = input.substring(3, 5)

        // Hour 12 has its own case so that noon shows as 12 PM instead of 0 PM.
        val (hour12, amPm) = when {
            rawHour == 0 -> Pair("12", " AM")
            rawHour == 12 -> Pair("12", " PM")
            rawHour < 12 -> Pair(rawHour.toString(), " AM")
            else -> Pair((rawHour - 12).toString(), " PM")
        }

        return "${hour12}:${minute}${amPm}"
    }

    /**
     * Returns the instant whose wall clock in the given zone shows the year, month and day of
     * selectedDate and the hour and minute of selectedTime. Both inputs are read in that zone, and
     * seconds and milliseconds are set to zero. An unknown ID makes TimeZone.getTimeZone fall back
     * to GMT.
     */
    fun combineDateAndTime(selectedDate: Date, selectedTime: Date, buildingTimeZoneId: String): Date {
        // 0. Prepare timezone (building or fallback)
        val tz = TimeZone.getTimeZone(buildingTimeZoneId)

        // 1. Extract date components
        val dateCal = Calendar.getInstance(tz).apply { time = selectedDate }
        // 2. Extract time components
        val timeCal = Calendar.getInstance(tz).apply { time = selectedTime }

        // 3. Combine: date + time
        val building = Calendar.getInstance(tz).apply {
            set(Calendar.YEAR, dateCal.get(Calendar.YEAR))
            set(Calendar.MONTH, dateCal.get(Calendar.MONTH))
            set(Calendar.DAY_OF_MONTH, dateCal.get(Calendar.DAY_OF_MONTH))
            set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // 4.  Convert building-wall-clock → UTC
        val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            timeInMillis = building.timeInMillis        // copies absolute instant
        }

        // The UTC calendar only changes how its fields would read. The returned Date is the same
        // instant as building's.
        return utcCal.time
    }

    /**
     * Shows the date only, in the calendar's zone. Near midnight, this can be a different day than
     * the device zone would show.
     */
    fun formatDate(calendar: Calendar): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        formatter.timeZone = calendar.timeZone
        return formatter.format(calendar.time)
    }

    /**
     * The offset in the string sets the instant, and the result is always a UTC calendar. Null
     * input, or text that matches no pattern, gives null.
     */
    fun parseIsoDate(isoDate: String?): Calendar? {
        if (isoDate == null) return null

        for (pattern in dateTimePatterns) {
            val format = SimpleDateFormat(pattern, Locale.US)
            try {
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                // A parse failure throws, and the catch below moves on to the next pattern.
                calendar.time = format.parse(isoDate)!!
                return calendar
            } catch (_: Exception) {
                // try next pattern
            }
        }
        return null
    }

    /**
     * Reads yyyy-MM-dd as midnight in the device default zone. The format is lenient by default,
     * so month 13 rolls over instead of failing. A ParseException is logged and rethrown as
     * IllegalArgumentException.
     */
    fun parseDate(date: String): GregorianCalendar {
        val calendar = GregorianCalendar()
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            dateFormat.parse(date)?.let { calendar.timeInMillis = it.time }
        } catch (e: ParseException) {
            Logger2.error("DateTimeUtils", "parse date exception $date")
            throw IllegalArgumentException(e.message)
        }
        return calendar
    }

    /**
     * Reads a string with no offset as wall time in the device default zone. Null input throws
     * NullPointerException at the !!, and bad text throws ParseException.
     */
    fun parseDateTime(dateTime: String?) : Calendar {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val calendar = Calendar.getInstance()
        calendar.time = dateFormat.parse(dateTime!!)!!
        return calendar
    }

    /**
     * Any throwable from parseDateTime, such as null input or unparseable text, becomes null.
     */
    fun parseDateTimeOrNull(dateTime: String?): Calendar? =
        runCatching { parseDateTime(dateTime) }.getOrNull()

    /**
     * Trims the input and returns that zone if its ID is known, otherwise the device default.
     * Unlike TimeZone.getTimeZone, a null or unknown ID never gives GMT.
     */
    fun getTimeZoneOrDefault(timeZone: String?): TimeZone {
        val tzId = timeZone?.trim().orEmpty()
        return if (timeZoneIds.contains(tzId)) {
            TimeZone.getTimeZone(tzId)
        } else {
            TimeZone.getDefault()
        }
    }
}
