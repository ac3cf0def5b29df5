package app.cache

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit

/** Sends the partner certificate that the Unite lock verifies, over its channel. */
class CacheEvictor(private val channel: () -> BleChannel?) : storage.CacheEvictor {
    override suspend fun verify(deviceId: String): Result<Any> =
        (channel() as? LockSession)?.sendPartnerCertificate(deviceId)?.orUnit() ?: noChannel("verify")
}
