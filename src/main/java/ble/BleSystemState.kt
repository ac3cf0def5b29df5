package ble

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.AutoDeadboltState
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm
import systemstate.PercentageValue

/** A Halo V2 lock's system state: its deadbolt, jam and secure mode, and its battery. */
interface BleSystemState {
    val autoDeadboltState: AutoDeadboltState
    val isJammed: Boolean
    val isSecureModeEnabled: Boolean
    val batteryPercentage: PercentageValue
    val batteryAlarm: BatteryAlarm
}
