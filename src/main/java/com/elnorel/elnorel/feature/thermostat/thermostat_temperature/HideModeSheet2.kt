/*
 * Hides the sheet and then sets modeSheetOpenState to false, in that order, so the write waits for
 * hide() to return.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideModeSheet(
    sheet: SheetState,
    modeSheetOpenState: MutableState<Boolean>
) {
    sheet.hide()
    modeSheetOpenState.value = false
}
