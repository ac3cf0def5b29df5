/*
 * Clears the view model's resources, then calls the caller's completion callback.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel

internal suspend fun oneTimePasswordScreenEffect(
    model: AccountPreferencesViewModel,
    onDone: () -> Unit
) {
    // Runs first, so onDone only fires after the reset returns.
    model.resetResources()
    onDone()
}
