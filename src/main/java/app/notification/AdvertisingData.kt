package app.notification

/** What a lock advertises over BLE; its id names the lock (the peripheral's id). */
interface AdvertisingData {
    val id: String
}
