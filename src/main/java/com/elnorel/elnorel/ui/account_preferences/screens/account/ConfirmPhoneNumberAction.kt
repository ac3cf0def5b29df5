/*
 * Packs focus, country code, number and view model into a no-argument callback that drops focus,
 * then sends the full number to the model.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.ui.focus.FocusManager
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel

private data class ConfirmPhoneNumberAction(
    private val manager: FocusManager,
    private val countryCode: CountryCode?,
    private val phoneNumber: String,
    private val model: AccountPreferencesViewModel,
) : () -> Unit {
    override fun invoke() {
        manager.clearFocus()
        // Without a country code the prefix falls back to "+1", so "5551234" is sent as
        // "+15551234".
        model.updateUsersPhoneNumber(
            "${countryCode?.dialCode() ?: "+1"}$phoneNumber"
        )
    }
}
