/*
 * Adapts a country-selection callback into a no-argument click handler that always reports the one
 * CountryCode it was built with.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode

internal class CountryCodeClickAction(
    private val onCountrySelected: (CountryCode) -> Unit,
    private val country: CountryCode,
): () -> Unit {
    override fun invoke() {
        onCountrySelected(country)
    }
}
