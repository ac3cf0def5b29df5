/*
 * Returns the full weekday name for the calendar's instant, read in the default locale and time
 * zone.
 */
package app.datetime

import formatting.CalendarFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DayOfWeekFormatter : CalendarFormatter {
    override fun format(calendar: Calendar): String =
            SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.time)
}
