package app.cache

import app.accesscode2.AccessCodePage
import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import storage.CacheStore

/** Writes the Unite lock's access code pages, and asks it to drop one, over its channel. */
class CacheCleaner(private val channel: () -> BleChannel?) : CacheStore {
    override suspend fun writeAccessCodePage(page: AccessCodePage): Result<Any> =
        (channel() as? LockSession)?.setAccessCodePage(page)?.orUnit() ?: noChannel("writeAccessCodePage")

    override suspend fun deleteAccessCodePage(index: Int): Result<Any> =
        (channel() as? LockSession)?.getAccessCodePage(index)?.orUnit() ?: noChannel("deleteAccessCodePage")
}
