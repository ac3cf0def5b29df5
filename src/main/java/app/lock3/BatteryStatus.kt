package app.lock3

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm

/**
 * Reports the battery alarm both as a raw code and as a BatteryAlarm.
 */
interface BatteryStatus {
  val alarmCode: Int
    get() = batteryAlarm.value

  val batteryAlarm: BatteryAlarm
}
