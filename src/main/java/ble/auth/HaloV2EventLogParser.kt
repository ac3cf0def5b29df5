/*
 * Parses TLV8 event-log data in the constructor into HaloV2EventLogEntry objects. Parsing stops at
 * an end-of-event or empty record, and any record whose entry construction throws is logged and
 * skipped.
 */
package ble.auth

import eventlog.EventType
import app.lock.LockHandler
import tlv8.Tlv8Parser
import tlv8.Tlv8Record
import logging.Logger2

internal class HaloV2EventLogParser(
    data: ByteArray
): LockHandler {

    override val events: List<HaloV2EventLogEntry>

    init {
        val events: MutableList<Tlv8Record> = mutableListOf()
        // A null parse result is treated as no records.
        for (it in Tlv8Parser.parse(data) ?: listOf()) {
            when {
                EventType.of(it.type) ==
                    EventType.EndOfEvent   -> break
                it.length == 0 -> break
                // A record shorter than 6 bytes is only logged; it falls through and is still
                // added below.
                it.length < HaloV2EventLogEntry.timestampRange.last + 1 ->
                    "Expected at least ${HaloV2EventLogEntry.timestampRange.last + 1} event log bytes, got ${it.length}}".
                        let { err -> Logger2.forest.debug(err) }
            }

            events.add(it)
        }

        this.events = events.mapNotNull { eventRecord ->
            try {
                HaloV2EventLogEntry(eventRecord.type, eventRecord.data)
            } catch (ex: Exception) {
                Logger2.forest.logThrowable(ex)
                null
            }
        }
    }
}
