package app.ble.lock

import analytics.pairs.GlobalIndex
import eventlog.EventSubtype
import eventlog.EventType
import eventlog.decode.EventEntry

/**
 * An entry of a Unite lock's event log, as [EventLogParser] reads it from one record: when it
 * happened (milliseconds), its index in the log, the record's extra bytes in hex, what happened.
 */
data class EventLogEntry(
    val eventTime: Long,
    val specialIndex: GlobalIndex,
    val artifacts: String?,
    val eventSubtype: EventSubtype?,
    val eventType: EventType
) : EventEntry {
    override val eventIndex: Int
        get() = specialIndex.toInt()
}
