package app.notification

/** A lock's BLE advertisement with its status bytes: the lock's error code (0: none) and operating mode (0: activated). */
interface BleAdvertisingData : AdvertisingData {
    val errorCode: Int

    val operatingMode: Int

    /** The lock's programming status: 0 once it has been programmed. */
    fun programmingStatus(): Int
}
