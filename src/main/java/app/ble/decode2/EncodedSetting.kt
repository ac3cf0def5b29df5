package app.ble.decode2

/**
 * A setting frame with a flag byte at encodedOffset and, after the ranged value, an encodedLength
 * bytes long value (little-endian, unsigned).
 */
interface EncodedSetting : RangedSetting {
    val encodedOffset: Int

    val encodedLength: Int

    fun intDecoder(): Int = readUnsignedLE(rawRange.last + 1..rawRange.last + encodedLength)
}
