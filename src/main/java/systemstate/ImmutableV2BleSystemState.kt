/*
 * Holds an immutable snapshot of auto-deadbolt state, jam and secure-mode flags, and battery
 * percentage and alarm. A single value serves as both BleSystemState and BatteryStatus, and the
 * data class gives value equality.
 */
package systemstate

import ble.BleSystemState

import app.lock3.BatteryStatus

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.AutoDeadboltState
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm

data class ImmutableV2BleSystemState(
  override val autoDeadboltState: AutoDeadboltState,
  override val isJammed: Boolean,
  override val isSecureModeEnabled: Boolean,
  override val batteryPercentage: PercentageValue,
  override val batteryAlarm: BatteryAlarm
) : BleSystemState, BatteryStatus {

}
