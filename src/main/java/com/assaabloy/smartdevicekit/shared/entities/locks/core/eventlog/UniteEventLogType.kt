/*
 * Unite event categories, each holding a lower-camel-case name in its value property.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog

enum class UniteEventLogType(val value: String) {
    PassiveLockStatusEvent("passiveLockStatusEvent"),
    ActiveLockStatusEvent("activeLockStatusEvent"),
    AlertEvent("alertEvent"),
    UnExpectedType("unExpectedType"),
}
