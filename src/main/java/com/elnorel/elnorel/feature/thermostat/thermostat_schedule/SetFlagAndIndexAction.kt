/*
 * Records its fixed index as selected, then raises a sheet flag.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SetFlagAndIndexAction(
    private val index: Int,
    private val selectedIndexState: MutableIntState,
    private val sheetFlagState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Set before the flag, so the sheet sees this index.
        selectedIndexState.intValue = index
        sheetFlagState.value = true
    }
}
