/*
 * Formats and measures epoch-millisecond timestamps in the device's zone and locale.
 */
package app.support

import android.text.format.DateUtils
import com.elnorel.elnorel.ElnoRelApplication

object TimeFormatUtils {
fun formatTimestamp(timestamp: Long): String =
    DateUtils.formatDateTime(
        ElnoRelApplication.getInstance(),
        timestamp,
        DateUtils.FORMAT_SHOW_TIME
    ) // Local format

fun isToday(timestamp: Long): Boolean =
    DateUtils.isToday(timestamp)

/**
 * Integer division truncates, so 119,999 ms gives 1 minute.
 */
fun millisToMinutes(millis: Long): Long =
    millis / 1000 / 60

fun millisToHours(millis: Long): Long =
    millis / 1000 / 60 / 60
}
