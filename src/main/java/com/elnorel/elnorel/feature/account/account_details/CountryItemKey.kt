package com.elnorel.elnorel.feature.account.account_details

import changephone.CountryPhoneData

/**
 * Content type for each country row: the item is looked up, but no type is reported.
 */
internal class CountryItemKey(
    private val countries: List<CountryPhoneData>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws; every valid index returns null.
        countries[index]
        return null
    }
}
