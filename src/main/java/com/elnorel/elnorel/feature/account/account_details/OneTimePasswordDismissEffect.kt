package com.elnorel.elnorel.feature.account.account_details

import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel

/**
 * Notifies the view model, then runs the completion callback.
 */
private suspend fun dismissOneTimePasswordSheet(
    viewModel: AccountPreferencesViewModel,
    onDone: () -> Unit
) {
    // The view model learns of the dismissal before onDone runs.
    viewModel.onSheetDismissed()
    onDone()
}
