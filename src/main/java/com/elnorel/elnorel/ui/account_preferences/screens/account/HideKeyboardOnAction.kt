/*
 * Keyboard-action handler that hides the software keyboard when a keyboard action fires, and does
 * nothing if the controller is null.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.platform.SoftwareKeyboardController

private class HideKeyboardOnAction(
    private val keyboardController: SoftwareKeyboardController?,
): (KeyboardActionScope) -> Unit {
    override fun invoke(it: KeyboardActionScope) {
        keyboardController?.hide()
    }
}
