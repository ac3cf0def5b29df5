package app.jalnoto

import analytics.pairs.GlobalIndex
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.NFCManualDeadboltState
import systemstate.PercentageValue

/** A Unite lock's system state: its battery, the global index of its event log and its deadbolt. */
interface UniteState {
    val batteryPercentage: PercentageValue
    val batteryAlarm: BatteryAlarm
    val eventLogGlobalIndex: GlobalIndex
    val nfcManualDeadboltState: NFCManualDeadboltState
}
