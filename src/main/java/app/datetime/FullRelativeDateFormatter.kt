/*
 * Delegates to DateLabelFormatter with full labels, showing the clock time for today.
 */
package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar

object FullRelativeDateFormatter : CalendarFormatter {
    override fun format(calendar: Calendar): String =
            DateLabelFormatter.formatLabel(calendar, false, true)
}
