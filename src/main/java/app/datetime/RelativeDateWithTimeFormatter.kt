package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar

/**
 * Formats the date as "Today, 1:30 PM" or "May 25, 1:30 PM"
 */
object RelativeDateWithTimeFormatter : CalendarFormatter {

    /**
     * Passes includeTime = true and long month names to the shared helper.
     */
    override fun format(calendar: Calendar): String {
        return RelativeDateFormatHelper.formatRelativeDate(calendar, true, Calendar.LONG)
    }
}
