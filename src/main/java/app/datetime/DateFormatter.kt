package app.datetime

import formatting.CalendarFormatter
import java.util.Calendar

/** Dates as the access screens show them. */
object DateFormatter {
    /** The day only, relative where it can be: "Today" or "May 25". */
    fun formatDate(calendar: Calendar): String = formatDateTime(calendar, RelativeDateFormatter)

    /** The moment as [formatter] writes it. */
    fun formatDateTime(calendar: Calendar, formatter: CalendarFormatter): String = formatter.format(calendar)
}
