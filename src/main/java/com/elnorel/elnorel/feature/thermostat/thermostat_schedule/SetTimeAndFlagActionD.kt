/*
 * Records its fixed row index and the incoming step value as selected, then turns a sheet flag on.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SetTimeAndFlagActionD(
    private val index: Int,
    private val selectedIndexState: MutableIntState,
    private val selectedStepState: MutableIntState,
    private val sheetFlagState: MutableState<Boolean>,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        // Selections are set first, so the sheet reads them.
        selectedIndexState.intValue = index
        selectedStepState.intValue = value
        sheetFlagState.value = true
    }
}
