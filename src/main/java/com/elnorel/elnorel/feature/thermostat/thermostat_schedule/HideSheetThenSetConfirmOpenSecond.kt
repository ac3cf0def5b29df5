/*
 * Suspends until the sheet has finished hiding, then stores false in the given state.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun hideSheetThenSetConfirmOpenSecond(
    sheetState: SheetState,
    confirmState: MutableState<Boolean>,
) {
    sheetState.hide()
    // A cancelled hide throws, so this write is skipped.
    confirmState.value = false
}
