/*
 * Wraps a no-argument action so the software keyboard is hidden first, if a controller exists, and
 * the action then runs.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.ui.platform.SoftwareKeyboardController

private class HideKeyboardThen(
    private val keyboardController: SoftwareKeyboardController?,
    private val action: () -> Unit,
): () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        action()
    }
}
