/*
 * Battery alarm levels, each with an integer code from 0 (NONE) to 4 (UNKNOWN).
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate

enum class BatteryAlarm(val value: Int) {
    NONE(0),
    LOW(1),
    VERY_LOW(2),
    TOO_LOW(3),
    UNKNOWN(4),
}
