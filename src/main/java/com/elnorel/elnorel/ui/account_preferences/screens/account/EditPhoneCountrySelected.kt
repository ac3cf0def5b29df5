/*
 * Combines two callbacks into one country-selection handler: each call first passes an empty
 * string to onPhoneTextReset, then forwards the chosen country.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode

internal class EditPhoneCountrySelected(
    private val onPhoneTextReset: (String) -> Unit,
    private val onCountrySelected: (CountryCode) -> Unit,
): (CountryCode) -> Unit {
    override fun invoke(newData: CountryCode) {
        onPhoneTextReset("")
        onCountrySelected(newData)
    }
}
