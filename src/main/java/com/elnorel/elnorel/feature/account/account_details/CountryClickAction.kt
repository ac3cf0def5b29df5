/*
 * Binds a country to a select callback as a no-argument handler that reports that country when
 * invoked.
 */
package com.elnorel.elnorel.feature.account.account_details

import changephone.CountryPhoneData

internal class CountryClickAction(
    private val onSelect: (country: CountryPhoneData) -> Unit,
    private val country: CountryPhoneData
) : () -> Unit {
    override fun invoke() {
        onSelect(country)
    }
}
