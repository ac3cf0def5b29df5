package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar

/**
 * Formats a date relative to today with short month names. When timeFlag is true the
 * time is appended, e.g. 'Today, 1:00 PM' for a Calendar set to today at 1:00 PM.
 */
class FlaggedRelativeDateFormatter(private val timeFlag: Boolean) : CalendarFormatter {

    override fun format(calendar: Calendar): String {
        // Only the month-day and year branches use this style. Weekday names stay long.
        val monthStyle = Calendar.SHORT
        return RelativeDateFormatHelper.formatRelativeDate(calendar, timeFlag, monthStyle)
    }
}
