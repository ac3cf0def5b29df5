package app.cache

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import crypto.keys.KeyMaterial
import storage.CacheCleaner

/** Opens the Unite lock's secure channel with the app's key and salt, over its channel. */
class CacheLoader(private val channel: () -> BleChannel?) : CacheCleaner {
    override suspend fun process(keyMaterial: KeyMaterial): Result<Any> =
        (channel() as? LockSession)?.sendKeyAndSalt(keyMaterial)?.orUnit() ?: noChannel("process")
}
