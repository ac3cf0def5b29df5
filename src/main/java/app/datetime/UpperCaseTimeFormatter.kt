/*
 * Formats the calendar's instant as 12-hour h:mm a in the default locale and time zone, then
 * upper-cases the result.
 */
package app.datetime

import formatting.CalendarFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 12-hour time format with AM/PM in all caps.
 */
object UpperCaseTimeFormatter : CalendarFormatter {

    override fun format(calendar: Calendar): String =
            SimpleDateFormat("h:mm a", Locale.getDefault())
                    .format(calendar.time)
                    .uppercase(Locale.getDefault())
}
