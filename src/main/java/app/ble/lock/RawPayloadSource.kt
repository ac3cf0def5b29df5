/*
 * Splits raw into TLV8 records, converts each with parseEventLog and drops nulls; a null parse
 * result gives an empty list.
 */
package app.ble.lock

import app.ble.lock.EventLogParser.parseEventLog
import lock.EventSource
import tlv8.Tlv8Parser

class RawPayloadSource(private val raw: ByteArray) : EventSource {

    override fun parseEvents(): List<EventLogEntry> =
        Tlv8Parser.parse(bytes = raw).orEmpty().map(::parseEventLog).filterNotNull()

}
