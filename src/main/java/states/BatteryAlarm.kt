package states

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm as DeviceBatteryAlarm

/**
 * The battery-alarm byte of a lock's status frame (byte 13). The codes are this project's
 * numbering, which the lock stand-in follows.
 */
enum class BatteryAlarm(val code: Byte, val value: DeviceBatteryAlarm) {
    NONE(0, DeviceBatteryAlarm.NONE),
    LOW(1, DeviceBatteryAlarm.LOW),
    VERY_LOW(2, DeviceBatteryAlarm.VERY_LOW),
    TOO_LOW(3, DeviceBatteryAlarm.TOO_LOW),
}
