/*
 * Represents a wall-clock time as an hour and a minute, ordered by hour and then minute, with
 * value equality and a 12-hour display string. The companion factory range-checks its input,
 * logging and returning null when a value is out of range.
 */
package schedule

import java.text.SimpleDateFormat
import logging.Logger2
import kotlinx.serialization.Serializable

/**
 * A time of day in 24-hour format.
 **/
@Serializable
class TimeOfDay(val hours: Int, val minutes: Int) : Comparable<TimeOfDay> {
    /**
     * Hours decide first and minutes only break ties; for example, 9:45 against 10:05 gives -1
     * from the hours check alone.
     */
    override fun compareTo(other: TimeOfDay): Int {
        return when {
            this.hours > other.hours -> 1
            this.hours < other.hours -> -1
            this.minutes > other.minutes -> 1
            this.minutes < other.minutes -> -1
            else -> 0
        }
    }
    companion object {
        private val startOfDay = of(0, 0)!!
        private val endOfDay = of(23, 59)!!

        /**
         * Creates a new instance, or returns null if hours or minutes are out of range.
         */
        fun of(hours: Int, minutes: Int): TimeOfDay? {
            // Accepts hours 0..23 and minutes 0..59, so 24:00 and 12:60 are rejected.
            if (hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60) {
                Logger2.error("Invalid hours $hours or minutes $minutes")
                return null
            }
            return TimeOfDay(hours, minutes)
        }
    }

    override fun equals(other: Any?): Boolean {
        return (other is TimeOfDay)
                && (other.hours == hours)
                && (other.minutes == minutes)
    }

    override fun hashCode(): Int {
        return hours * 31 + minutes
    }

    /**
     * Formats the time as zero-padded 24-hour text, parses it back as HH:mm, then prints it as
     * 12-hour time with an uppercased marker; for example, 13:05 becomes "01:05 PM". Any failure
     * prints the stack trace and yields an empty string.
     */
    override fun toString(): String {
        try {
            val hhmmFormat = SimpleDateFormat("HH:mm")
            val t = java.lang.String.format("%02d:%02d", hours, minutes)
            val hhmm = hhmmFormat.parse(t)
            val displayFormat = SimpleDateFormat("hh:mm a")
            val displayTime = displayFormat.format(hhmm)
            return displayTime.replace("am", "AM").replace("pm", "PM")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
}
