package app.ble.decode2

import app.error3.ErrorFactory
import app.error3.ErrorKind

/**
 * A setting frame with a two-byte value at rawRange (little-endian, unsigned).
 */
interface RangedSetting : RawSettingData {
    val rawRange: IntRange

    fun shortDecoder(): Int = readUnsignedLE(rawRange)

    /** The bytes of range as an unsigned little-endian number; a frame too short raises OUT_OF_BOUNDS. */
    fun readUnsignedLE(range: IntRange): Int {
        if (range.last >= raw.size) {
            throw ErrorFactory.createError(
                ErrorKind.OUT_OF_BOUNDS, "DecodeBleSystemSetting: Index out of bounds for the data array", range.last, dataSize = raw.size
            )
        }
        return range.reversed().fold(0) { value, index -> (value shl 8) or (raw[index].toInt() and 0xFF) }
    }
}
