package app.ble.decode2

/**
 * A frame that a lock sent over BLE, as the lock-handing decoder reads it.
 */
interface BleLockPayload {
    val data: ByteArray
}
