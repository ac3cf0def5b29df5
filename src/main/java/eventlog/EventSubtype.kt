package eventlog

import app.eventlog.EventSubtypeFinder
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogType

/**
 * The subtype of a Unite lock's event log record: the record's subtype byte ([code]) within its
 * [eventType]. The codes are the ones that [UniteEventLogSubType.toEventsString] gives the cloud
 * (manual and egress events share a code under different types); subtypes with no code there are
 * never read from a lock.
 */
data class EventSubtype(
    val eventType: EventType,
    val code: Int,
    val subType: UniteEventLogSubType
) {
    companion object {
        private val all: List<EventSubtype> = UniteEventLogSubType.entries
            .filter { it.toEventsString.isNotEmpty() }
            .map { EventSubtype(it.parentType.toEventType(), Integer.decode(it.toEventsString), it) }

        @JvmStatic
        fun all(): List<EventSubtype> = all

        /** The subtype of [code] under [eventType], or null (logged) when the lock gave none of them. */
        @JvmStatic
        fun findEventSubtype(eventType: EventType, code: Byte): EventSubtype? = EventSubtypeFinder[eventType, code]

        private fun UniteEventLogType.toEventType(): EventType = when (this) {
            UniteEventLogType.PassiveLockStatusEvent -> EventType.PassiveEvent
            UniteEventLogType.ActiveLockStatusEvent -> EventType.ActiveEvent
            UniteEventLogType.AlertEvent -> EventType.AlertEvent
            UniteEventLogType.UnExpectedType -> EventType.UnExpectedType
        }
    }
}
