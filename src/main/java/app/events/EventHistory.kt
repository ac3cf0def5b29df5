package app.events

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import eventlog.EventLogReadable

/** The Unite lock's event log, read over its channel. */
class EventHistory(private val channel: () -> BleChannel?) : EventLogReadable {
    override suspend fun readEventLog(from: Int, to: Int): Result<Any> =
        (channel() as? LockSession)?.getEventLogRange(from, to)?.orUnit() ?: noChannel("readEventLog")
}
