package com.elnorel.elnorel.feature.account.account_details

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel

/**
 * Notifies the view model, then hides the country code sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
private suspend fun hideCountryCodeSheet(
    viewModel: AccountPreferencesViewModel,
    sheetState: ModalBottomSheetState
) {
    // The view model is told first, so it is not held back while hide() suspends for the
    // animation.
    viewModel.onSheetDismissed()
    sheetState.hide()
}
