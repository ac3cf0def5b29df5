/*
 * Delegates to DateLabelFormatter with abbreviated labels and the clock time for today.
 */
package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar

object AbbreviatedRelativeDateFormatter : CalendarFormatter {
    override fun format(calendar: Calendar): String =
            DateLabelFormatter.formatLabel(calendar, true, true)
}
