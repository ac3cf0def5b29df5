/*
 * Holds fixed composable slot lambdas: one draws nothing, the other draws the warning view.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.runtime.Composable

// Slot content that draws nothing
internal val emptyDeleteAccountContent: @Composable () -> Unit = {}

internal val deleteAccountWarningContent: @Composable () -> Unit = {
    warningView()
}
