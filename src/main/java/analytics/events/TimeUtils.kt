package analytics.events

import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Clock times as the thermostat screens show and compare them. */
object TimeUtils {
    /** The 12-hour time in the default locale: 15:20 gives "3:20 PM". */
    fun formatTime12Hour(time: LocalTime): String =
        DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()).format(time)

    /**
     * Whether [time] is now or still ahead today on the clock of [zoneId] (the thermostat's
     * zone), so that it falls today rather than tomorrow.
     */
    fun isAtOrAfterNowIn(time: LocalTime, zoneId: String): Boolean =
        !time.isBefore(LocalTime.now(ZoneId.of(zoneId)))
}
