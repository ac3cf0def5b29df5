package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar
import java.util.Date

/** Dates as the screens show them. */
object DateFormatter {
    /** The day only, relative where it can be: "Today" or "May 25". */
    fun formatDate(calendar: Calendar): String = formatDateTime(calendar, RelativeDateFormatter)

    /** The moment as [formatter] writes it. */
    fun formatDateTime(calendar: Calendar, formatter: CalendarFormatter): String = formatter.format(calendar)

    /** The moment at [millis] as [formatter] writes it. */
    @JvmStatic
    fun formatDateWith(millis: Long, formatter: CalendarFormatter): String = formatter.format(calendarOf(millis))

    /** The moment at [millis] as [formatter] writes it. */
    @JvmStatic
    fun format(millis: Long, formatter: CalendarFormatter): String = formatDateWith(millis, formatter)

    /**
     * A list row's time label: the clock time for today, the yesterday and tomorrow words, the
     * weekday within the week ahead, else the date; [shortFormat] gives two-letter weekdays and
     * no yesterday or tomorrow words.
     */
    @JvmStatic
    fun format(date: Date, shortFormat: Boolean): String = DateLabelFormatter.formatLabel(calendarOf(date), shortFormat, true)

    /** The same label as [format] for a calendar. */
    @JvmStatic
    fun formatTimestamp(calendar: Calendar, shortFormat: Boolean): String = DateLabelFormatter.formatLabel(calendar, shortFormat, true)

    /** The same label as [format] for a calendar. */
    @JvmStatic
    fun formatCalendar(calendar: Calendar, shortFormat: Boolean): String = formatTimestamp(calendar, shortFormat)

    /** The day's label with no time: "Today", "Tomorrow", a weekday or the date. */
    @JvmStatic
    fun formatDateLabel(calendar: Calendar, abbreviated: Boolean): String = DateLabelFormatter.formatLabel(calendar, abbreviated, false)

    /** The day relative to today with long month names: "Today" or "May 25, 2027". */
    @JvmStatic
    fun formatLongDate(calendar: Calendar): String = RelativeDateFormatter.format(calendar)

    /** The 12-hour clock time: "1:30 PM". */
    @JvmStatic
    fun formatTime(date: Date): String = TimeTextFormatter.formatTime(calendarOf(date))

    /** The 12-hour clock time: "1:30 PM". */
    @JvmStatic
    fun formatTime(calendar: Calendar): String = TimeTextFormatter.formatTime(calendar)

    /** The 12-hour clock time at [millis]. */
    @JvmStatic
    fun formatTime(millis: Long): String = TimeTextFormatter.formatTime(calendarOf(millis))

    /** The 12-hour clock time: "1:30 PM". */
    @JvmStatic
    fun formatTimeOfDay(calendar: Calendar): String = UpperCaseTimeFormatter.format(calendar)

    /**
     * A weekday label: with [relativeDay] the words for today, yesterday and tomorrow come first
     * ([dayOfWeekWhenClose] then names the weekday within the week ahead, else the date);
     * without it, the weekday's name.
     */
    @JvmStatic
    fun formatDateTime(date: Date, relativeDay: Boolean, dayOfWeekWhenClose: Boolean): String {
        val calendar = calendarOf(date)
        return when {
            !relativeDay -> DayOfWeekFormatter.format(calendar)
            dayOfWeekWhenClose -> RelativeDateOnlyFormatter.format(calendar)
            else -> RelativeDateFormatter.format(calendar)
        }
    }

    /** The day relative to today with short month names, with the time when [showTime]. */
    @JvmStatic
    fun formatDay(date: Date, showTime: Boolean): String = FlaggedRelativeDateFormatter(showTime).format(calendarOf(date))

    /** A toolbar's subtitle: the day relative to today with its time, "Today, 1:30 PM". */
    @JvmStatic
    fun formatSubtitle(calendar: Calendar): String = RelativeDateWithTimeFormatter.format(calendar)

    private fun calendarOf(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    private fun calendarOf(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }
}

/** A list row's time label, as [DateFormatter.format] gives it. */
fun formatDate(date: Date, shortFormat: Boolean = false): String = DateFormatter.format(date, shortFormat)
