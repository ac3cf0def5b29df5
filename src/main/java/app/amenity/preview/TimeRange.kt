package app.amenity.preview

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * A reservation's times in the building's time zone, 12-hour: "9:00 AM - 10:30 AM".
 */
fun formatTimeRange(start: Calendar, end: Calendar, tz: TimeZone): String {
    val format = SimpleDateFormat("h:mm a", Locale.getDefault()).apply { timeZone = tz }
    return format.format(start.time) + " - " + format.format(end.time)
}
