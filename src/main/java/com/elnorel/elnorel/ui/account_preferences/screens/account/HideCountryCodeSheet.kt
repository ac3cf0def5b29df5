/*
 * Suspends while it calls resetResources on the view model and then hides the bottom sheet, so
 * callers must run it in a coroutine.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel

@OptIn(ExperimentalMaterialApi::class)
private suspend fun hideCountryCodeSheet(
    model: AccountPreferencesViewModel,
    state: ModalBottomSheetState
) {
    model.resetResources()
    state.hide()
}
