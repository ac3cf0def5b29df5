package app.ble.decode3

/**
 * A lock's status frame as it was read over BLE; the decoders of this package read its fields
 * from raw, each at its own index.
 */
interface DecodedBleInfo {
    val raw: ByteArray
}
