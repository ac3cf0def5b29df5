/*
 * Turns one event-log record, its event code byte and data bytes, into an
 * ImmutableHaloV2BleEventLog. toEventLog decodes timestamp, index and subtype with inherited
 * decoders, then maps the generic event type onto the matching HaloV2EventLogType. eventIndex
 * decodes the same index without building an entry.
 */
package ble.auth

import app.eventlog.ImmutableHaloV2BleEventLog
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.HaloV2EventLogSubtype
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.HaloV2EventLogType
import eventlog.decode.EventEntry
import eventlog.model.EventLogEntry
import eventlog.source.EventLogSource
import eventlog.EventType as EventTypes
import java.util.Date

internal class HaloV2EventLogEntry(
    val eventCode: Byte,
    val data:      ByteArray
): EventEntry, EventLogSource {
    override fun toEventLog(): EventLogEntry {
        val timestamp: Long = decodeTimestamp()
        // Date reads the decoded value as milliseconds since the epoch.
        val date = Date(timestamp)
        val idx: Int = decodeIndex()
        // valueOf matches by constant name and throws IllegalArgumentException if
        // HaloV2EventLogSubtype has no constant with that name.
        val subType: HaloV2EventLogSubtype = HaloV2EventLogSubtype.valueOf(decodeSubtype().name)
        // This local shadows the eventCode byte property for the rest of the method.
        val eventCode = EventTypes.of(eventCode)

        // With no else branch this when expression compiles only while it covers every EventTypes
        // case.
        val haloType: HaloV2EventLogType = when (eventCode) {
            EventTypes.PassiveEvent     -> HaloV2EventLogType.PassiveLockStatusEvent
            EventTypes.ActiveEvent      -> HaloV2EventLogType.ActiveLockStatusEvent
            EventTypes.AlertEvent       -> HaloV2EventLogType.AlertEvent
            EventTypes.NetworkEvent     -> HaloV2EventLogType.NetworkEvent
            EventTypes.DoorPosition     -> HaloV2EventLogType.DoorPosition
            EventTypes.IndependentEvent -> HaloV2EventLogType.IndependentEvent
            EventTypes.EndOfEvent       -> HaloV2EventLogType.EndOfEvent
            EventTypes.UnExpectedType   -> HaloV2EventLogType.UnExpectedType
        }

        return ImmutableHaloV2BleEventLog(
            date            = date,
            index           = idx.toUInt(),
            subType         = subType,
            type            = haloType
        )
    }
    override val eventIndex: Int
        get() = decodeIndex()

    companion object {
        // The parser compares record lengths against timestampRange.last + 1, which is 6.
        internal val timestampRange = 2..5
    }
}
