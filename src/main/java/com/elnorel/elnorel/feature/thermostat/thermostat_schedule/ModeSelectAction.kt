/*
 * Stores the chosen row and step, then raises the cool-mode sheet flag or the error flag depending
 * on the thermostat mode.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.elnorel.elnorel.model.domain.ThermostatMode

internal class ModeSelectAction(
    private val index: Int,
    private val selectedIndexState: MutableIntState,
    private val selectedStepState: MutableIntState,
    private val coolSheetState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
) : (Int, ThermostatMode) -> Unit {

    override fun invoke(value: Int, thermostatMode: ThermostatMode) {
        selectedIndexState.intValue = index
        selectedStepState.intValue = value
        // Only COOL opens the sheet; every other mode, including any added later, sets the error
        // flag instead.
        if (thermostatMode == ThermostatMode.COOL) {
            coolSheetState.value = true
        } else {
            errorState.value = true
        }
    }
}
