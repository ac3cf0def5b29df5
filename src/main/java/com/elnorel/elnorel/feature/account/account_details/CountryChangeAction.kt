/*
 * Binds a country to a select callback as a Boolean handler; any argument reports that same
 * country.
 */
package com.elnorel.elnorel.feature.account.account_details

import changephone.CountryPhoneData

internal class CountryChangeAction(
    private val onSelect: (country: CountryPhoneData) -> Unit,
    private val country: CountryPhoneData
) : (Boolean) -> Unit {
    override fun invoke(isSelected: Boolean) {
        onSelect(country)
    }
}
