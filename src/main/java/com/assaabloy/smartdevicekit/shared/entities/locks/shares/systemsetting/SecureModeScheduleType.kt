/*
 * Schedule kinds for secure mode, each carrying an unsigned code from 0 to 2.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting

enum class SecureModeScheduleType(val value: UInt) {
    ANY_TIME(0u),
    DATE_RANGE(1u),
    WEEKLY(2u),
}
