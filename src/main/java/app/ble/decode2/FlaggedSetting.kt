package app.ble.decode2

/**
 * A setting frame whose flag byte (at encodedOffset) holds two switches: the bit encodedFlag and
 * the bit above it.
 */
interface FlaggedSetting : EncodedSetting {
    val encodedFlag: Int

    fun firstBitDecoder(): Boolean = flagByte() and encodedFlag != 0

    fun secondBitDecoder(): Boolean = flagByte() and (encodedFlag shl 1) != 0

    private fun flagByte(): Int = readUnsignedLE(encodedOffset..encodedOffset)
}
