package com.elnorel.elnorel.ui.account_preferences.screens.account

import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode

// Content type for the lazy list items; always null.
private class CountryCodeItemKey(
    private val countries: List<CountryCode>,
): (Int) -> Any? {
    /**
     * Reading countries[index] makes an out-of-range index throw before null is returned.
     */
    override fun invoke(index: Int): Any? {
        countries[index]
        return null
    }
}
