/*
 * Adapts onCountrySelected to the radio button's (Boolean) -> Unit select handler for one fixed
 * CountryCode.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode

internal class CountryCodeSelectAction(
    private val onCountrySelected: (CountryCode) -> Unit,
    private val country: CountryCode,
): (Boolean) -> Unit {
    /**
     * The Boolean argument is ignored, so every call reports the same country.
     */
    override fun invoke(it: Boolean) {
        onCountrySelected(country)
    }
}
