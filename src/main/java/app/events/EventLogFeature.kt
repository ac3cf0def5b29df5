package app.events

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import eventlog.EventLogReadable

/** The lock's event log, read over the lock's channel (the Unite channel reads its range of entries; the Halo channels have no event log reader of their own yet). */
class EventLogFeature(private val channel: () -> BleChannel?) : EventLogReadable {
    override suspend fun readEventLog(from: Int, to: Int): Result<Any> =
        (channel() as? LockSession)?.getEventLogRange(from, to)?.orUnit() ?: noChannel("readEventLog")
}
