package app.cache

import app.ble.BleChannel
import app.ble.lock.LockSession
import ble.scan.AdvertisementData
import crypto.keys.ReadinessCheck
import security.SecurityStore

/** Whether the Unite lock can be paired now: its advertisement carries the pairing flag. */
class SecureCache(private val channel: () -> BleChannel?, private val securityStore: SecurityStore) : ReadinessCheck {
    override fun isReady(): Boolean =
        ((channel() as? LockSession)?.advertisingData() as? AdvertisementData)?.hasFlag() ?: false
}
