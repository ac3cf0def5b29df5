package app.ble.lock

import codec.ByteUtils
import analytics.pairs.GlobalIndex
import analytics.pairs.IndexMath
import analytics.pairs.toGlobalIndex
import eventlog.EventSubtype
import eventlog.EventType
import logging.Logger2
import tlv8.Tlv8Record

/**
 * Event log parser.
 * Records of type 16 or with no data yield no entry; other records need at least 7 bytes
 * with index, subtype and time.
 */
object EventLogParser {

    /**
     * Parse TLV8 record into event log entry
     */
    fun parseEventLog(record: Tlv8Record): EventLogEntry? {
        // Unknown types are logged and rejected here, before the check below. Type 16 returns null
        // without a log line.
        val eventType = EventType.findEventType(record.type) ?: run {
            Logger2.forest.debug("InvalidDecodedData, bleLockEventType: ${ByteUtils.toUnsignedInt(record.type)}")
            return null
        }

        if (record.type == 16.toByte() || record.length == 0) {
            return null
        }

        if (record.length < 7) {
            Logger2.forest.debug("Expected at least 7 event log bytes, got ${record.length}")
            return null
        }

        val eventSubtypeRawValue = record.data[2]
        val eventSubtype = EventSubtype.findEventSubtype(eventType, eventSubtypeRawValue)

        // Layout: bytes 0–1 hold the index as a little-endian unsigned short, byte 2 the subtype,
        // and bytes 3–6 the base time.
        val indexRawValue = ByteUtils.unsignedShortLE(record.data[0], record.data[1])
        val specialIndex = GlobalIndex.toGlobalIndex(indexRawValue)

        // A base time of 946684800 (2000-01-01) gets no index offset
        val baseEventTime = ByteUtils.bytesToInt(record.data.copyOfRange(3, 7))
        val isWallClockEpoch = baseEventTime == 946684800
        val offsetSeconds = if (isWallClockEpoch) 0.0 else IndexMath.indexOffsetMillis(specialIndex) / 1000.0
        // The base time is read as unsigned seconds, the offset is truncated to whole seconds, and
        // the sum becomes milliseconds. Example: base 1000 plus a 2500 ms offset gives 1002000.
        val eventTimeMillis = (baseEventTime.toUInt().toLong() + offsetSeconds.toLong()) * 1000

        // Extract additional data bytes
        val params = if (record.length > 7) {
            // Bytes after the seventh become lowercase hex. Exactly 7 bytes gives null artifacts.
            ByteUtils.toHexString(record.data.copyOfRange(7, record.length)).lowercase()
        } else null

        return EventLogEntry(
            eventTime = eventTimeMillis,
            specialIndex = specialIndex,
            artifacts = params,
            eventSubtype = eventSubtype,
            eventType = eventType
        )
    }
}
