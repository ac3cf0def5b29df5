/*
 * Waits for sheet.hide() to complete, then sets isOpen to false; if hide() throws, including on
 * cancellation, isOpen keeps its value.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideHoldSheet(sheet: SheetState, isOpen: MutableState<Boolean>) {
    sheet.hide()
    isOpen.value = false
}
