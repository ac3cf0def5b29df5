/*
 * Calls the suspending hide() on the sheet first and writes false to state only after it completes
 * without throwing.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideModeSheet(sheet: SheetState, state: MutableState<Boolean>) {
    sheet.hide()
    state.value = false
}
