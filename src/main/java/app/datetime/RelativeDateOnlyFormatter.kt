/*
 * Delegates to DateLabelFormatter with full labels, showing the word for today instead of a time.
 */
package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar

object RelativeDateOnlyFormatter : CalendarFormatter {
    override fun format(calendar: Calendar): String =
            DateLabelFormatter.formatLabel(calendar, false, false)
}
