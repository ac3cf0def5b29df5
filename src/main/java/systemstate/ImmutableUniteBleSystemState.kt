/*
 * Holds an immutable snapshot of battery percentage, battery alarm, event-log global index and NFC
 * manual deadbolt state, exposed through UniteState. As a data class, it compares and copies by
 * these four values.
 */
package systemstate

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.NFCManualDeadboltState

import analytics.pairs.GlobalIndex

import app.jalnoto.UniteState

data class ImmutableUniteBleSystemState(
  override val batteryPercentage: PercentageValue,
  override val batteryAlarm: BatteryAlarm,
  override val eventLogGlobalIndex: GlobalIndex,
  override val nfcManualDeadboltState: NFCManualDeadboltState
): UniteState
