/*
 * Categories of Halo event log entries, declared with no values or subtype mapping.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog

enum class HaloV2EventLogType {
    PassiveLockStatusEvent, ActiveLockStatusEvent, AlertEvent,
    NetworkEvent, DoorPosition, IndependentEvent,
    EndOfEvent, UnExpectedType
}
