package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar

/**
 * Formats the date as "Today" or "May 25" regardless of time
 */
object RelativeDateFormatter : CalendarFormatter {

    /**
     * Passes includeTime = false, so no time suffix is added in any branch.
     */
    override fun format(calendar: Calendar): String {
        return RelativeDateFormatHelper.formatRelativeDate(calendar, false, Calendar.LONG)
    }
}
