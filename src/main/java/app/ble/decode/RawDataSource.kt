package app.ble.decode

/**
 * Raw bytes plus the system info that they hold; the decoders slice this array by range.
 */
interface RawDataSource : TimestampSource {
    fun getBytes(): ByteArray
}
