/*
 * Inline suspend wrapper around ModalBottomSheetState.hide; callers must invoke it inside a
 * coroutine.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_editor

import androidx.compose.material.ModalBottomSheetState

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun hideBottomSheet(state: ModalBottomSheetState) {
    // Hide the sheet.
    state.hide()
}
