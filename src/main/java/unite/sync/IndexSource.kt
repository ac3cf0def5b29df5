package unite.sync

import analytics.pairs.UnitHolder
import app.notification.AdvertisingData
import app.notification.LockIdentity
import ranges.IndexRange

/**
 * What the Unite synchronizer asks of a lock model's event log index: whether the lock has events
 * that were not read yet, which index ranges to read, and what to remember of the lock's
 * advertisement and of the events read.
 */
interface IndexSource {
    fun saveGlobalIndex(deviceId: String, events: List<Any>): Result<UnitHolder>

    fun readEventRange(deviceId: String, generalCounter: Int): Result<List<IndexRange>>

    fun saveGeneralCounter(deviceId: String, advertiseData: AdvertisingData): Result<UnitHolder>

    fun commandLockCounterSynced(device: LockIdentity, advertiseData: AdvertisingData): Result<Boolean>
}
