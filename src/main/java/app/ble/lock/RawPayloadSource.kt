package app.ble.lock

import lock.EventSource
import tlv8.Tlv8Parser

class RawPayloadSource(private val raw: ByteArray) : EventSource {

    /**
     * A null parse result gives no events, and entries that parseEventLog maps to null are
     * dropped.
     */
    override fun parseEvents(): List<LockEvent> =
        Tlv8Parser.parse(data = raw).orEmpty().map(::parseEventLog).filterNotNull()

}
