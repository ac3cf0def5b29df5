package app.channel

import app.notification.AdvertisingData
import kotlinx.coroutines.flow.Flow

/** A lock's BLE channel as the lock factory reads it: the lock's latest advertisement, and each new one. */
interface BleChannel : Channel {
    fun advertisingData(): AdvertisingData?

    fun flow(): Flow<AdvertisingData?>
}
