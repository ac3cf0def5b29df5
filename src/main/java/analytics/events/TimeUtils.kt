/*
 * Formats a LocalTime as 12-hour text and compares it with the current time in a named zone;
 * TimeUtils wraps both.
 */
package analytics.events

import java.time.LocalTime
import java.time.ZoneId

fun LocalTime.formatTime12Hour(): String {
    val isPm = this.hour >= 12
    val hour12 = when {
        // Midnight maps to 12, so 00:05 gives "12:05 AM" and 13:30 gives "1:30 PM".
        this.hour == 0 -> 12
        this.hour > 12 -> this.hour - 12
        else -> this.hour
    }
    val min = this.minute.toString().padStart(2, '0')
    val amPm = if (isPm) "PM" else "AM"
    return "$hour12:$min $amPm"
}

fun LocalTime.isAtOrAfterNowIn(timeZone: String): Boolean =
    try {
        this >= LocalTime.now(ZoneId.of(timeZone))
    } catch (e: Exception) {
        // An invalid zone id makes ZoneId.of throw, so the check falls back to the device's
        // default zone.
        this >= LocalTime.now()
    }

/** The two functions above as the thermostat's automation sheet calls them. */
object TimeUtils {
    fun formatTime12Hour(time: LocalTime): String = time.formatTime12Hour()

    fun isAtOrAfterNowIn(time: LocalTime, zoneId: String): Boolean = time.isAtOrAfterNowIn(zoneId)
}
