package analytics.pairs

/**
 * The arithmetic of a lock's circular event log: the lock counts its events with an unsigned
 * 32-bit counter and keeps the last `count` of them in slots, so a counter maps to a slot by its
 * unsigned remainder and two counters compare by their distance, which wraps past 2^32.
 */
object IndexMath {

    /** The slot of [index] in a log of [count] events (unsigned remainder: 0 until count). */
    fun slotIndex(index: Int, count: Int): Int = Integer.remainderUnsigned(index, count)

    /**
     * Compares two counters on the circle of 2^32: positive when [incomingIndex] is ahead of
     * [savedIndex] by less than half the circle, negative when it is behind, 0 when equal.
     * A counter that wrapped past 2^32 (0xFFFFFFFF to 0x00000002) is still ahead.
     */
    fun compareCircular(incomingIndex: Int, savedIndex: Int): Int = (incomingIndex - savedIndex).coerceIn(-1, 1)

    /**
     * The event's time offset that the index gives within the base time of its record: one
     * millisecond a step, so that events logged in the same second keep their order.
     */
    fun indexOffsetMillis(index: GlobalIndex): Long = index.toLong()
}
