package app.cache

import app.ble.BleChannel
import ble.scan.AdvertisementData
import crypto.keys.ReadinessCheck
import device.BleDevice

/** Whether the lock can be paired now: its advertisement carries the pairing flag. */
class CacheAuthorizer(private val channel: () -> BleChannel?) : ReadinessCheck {
    override fun isReady(): Boolean =
        ((channel() as? BleDevice)?.peripheralDevice as? AdvertisementData)?.hasFlag() ?: false
}
