package timing

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Differences between readings of the monotonic clock, saturating at the ends of `Long`. */
object TimeConversions {
    /** The time from [origin] to [value] (both readings in [unit]), in nanoseconds. */
    @JvmStatic
    fun convert(value: Long, origin: Long, unit: DurationUnit): Long {
        val difference = value - origin
        // Overflow when the signs differ and the result's sign is not the value's.
        if ((value xor origin) and (difference xor value) < 0) return if (value < 0) Long.MIN_VALUE else Long.MAX_VALUE
        return difference.toDuration(unit).inWholeNanoseconds
    }
}
