package device

import app.notification.AdvertisingData
import kotlinx.coroutines.flow.FlowCollector

/** A device reached through a BLE peripheral: connecting to it, closing it, and what it advertises. */
interface BleDevice {
    val connection: FlowCollector<*>

    val peripheralDevice: AdvertisingData

    suspend fun runInPeripheral(): Result<Unit>

    suspend fun awaitSecureChannel(): Result<Unit>
}
