package com.elnorel.elnorel.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The date forms of the REST API: dates as "yyyy-MM-dd", date-times as ISO 8601 with an offset
 * ("2024-03-01T09:30:00+01:00", milliseconds and "Z" accepted), times of day as "HH:mm".
 */
object DateFormatter {
    private const val SHORT_DATE = "yyyy-MM-dd"
    private const val DATE_TIME = "yyyy-MM-dd'T'HH:mm:ssXXX"
    private val dateTimeInputs = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        DATE_TIME,
        "yyyy-MM-dd'T'HH:mm:ss",
    )

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }

    private fun toGregorian(date: Date) = GregorianCalendar().apply { time = date }

    /** A "yyyy-MM-dd" date, at midnight in the device's zone. */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseShortDate(text: String): GregorianCalendar = toGregorian(format(SHORT_DATE).parse(text)!!)

    /** An ISO 8601 date-time; one without an offset is read in the device's zone. */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseDateTime(text: String): GregorianCalendar {
        for (pattern in dateTimeInputs) {
            try {
                return toGregorian(format(pattern).parse(text)!!)
            } catch (e: ParseException) {
                // try the next form
            }
        }
        throw ParseException("Unparseable date-time: \"$text\"", 0)
    }

    /** A date ("yyyy-MM-dd", up to 10 characters) or a date-time. */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseDate(text: String): GregorianCalendar =
        if (text.length < 11) parseShortDate(text) else parseDateTime(text)

    /** The date-time, or null for text that is none. */
    @JvmStatic
    fun parse(text: String?): GregorianCalendar? =
        try {
            text?.let { parseDateTime(it) }
        } catch (e: ParseException) {
            null
        }

    @JvmStatic
    @Throws(ParseException::class)
    fun toCalendar(text: String): Calendar = parseDateTime(text)

    /** The same instant, in the calendar's own zone. */
    @JvmStatic
    fun convertDateTimeToCalendar(calendar: Calendar): Calendar = calendar.clone() as Calendar

    @JvmStatic
    fun formatDateTime(calendar: Calendar): String =
        format(DATE_TIME).apply { timeZone = calendar.timeZone }.format(calendar.time)

    @JvmStatic
    fun formatShortDate(calendar: Calendar): String =
        format(SHORT_DATE).apply { timeZone = calendar.timeZone }.format(calendar.time)

    /** The calendar's date, as the API's date parameters take it. */
    @JvmStatic
    fun format(calendar: Calendar): String = formatShortDate(calendar)

    /** The time of day, "HH:mm", in the calendar's zone. */
    @JvmStatic
    fun formatTime(calendar: Calendar): String =
        format("HH:mm").apply { timeZone = calendar.timeZone }.format(calendar.time)

    @JvmStatic
    fun currentDate(): Date = Date()

    /** The day's full name in the device's language, e.g. "Monday". */
    @JvmStatic
    fun formatDayName(date: Date): String = SimpleDateFormat("EEEE", Locale.getDefault()).format(date)
}
