package filter

/**
 * Smooths a device's signal strength over its last [size] readings (a moving average), so that one
 * stray reading does not move the device up or down the list of readers in range.
 */
class RssiFilter(private val size: Int) {
    private val readings = ArrayDeque<Int>()

    /** The smoothed RSSI, or null before the first reading. */
    var value: Int? = null
        private set

    fun update(rssi: Int): Int {
        readings.addLast(rssi)
        while (readings.size > size) readings.removeFirst()
        return readings.average().toInt().also { value = it }
    }
}
