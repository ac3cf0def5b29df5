package app.ble.lock

import app.ble.BleChannel
import app.notification.AdvertisingData
import kotlinx.coroutines.flow.Flow

/** A Unite lock's channel (`PelvoVioSession`): its advertisements as the scanner sees them. */
interface LockSession : BleChannel {
    fun flow(): Flow<AdvertisingData?>

    fun advertisingData(): AdvertisingData?
}
