package analytics.pairs

/**
 * A lock's event log index (the Unite lock's general counter and the index of each logged event):
 * an unsigned 32-bit number, so that it keeps counting past Int.MAX_VALUE. The functions below are
 * called as `GlobalIndex.x(...)` on the raw Int values that the BLE frames and the store give.
 */
typealias GlobalIndex = UInt

/** The index read from an event log record (its two index bytes as an unsigned value). */
fun UInt.Companion.toGlobalIndex(raw: Int): GlobalIndex = raw.toUInt()

/** [value] taken as an unsigned index (a counter past Int.MAX_VALUE reads as positive). */
fun UInt.Companion.wrap(value: Int): GlobalIndex = value.toUInt()

/** [value] written as the unsigned number it stands for, as the logs show an index. */
fun UInt.Companion.format(value: Int): String = value.toUInt().toString()

fun UInt.Companion.format(value: GlobalIndex): String = value.toString()
