/*
 * A (String) -> Unit that discards every text change it receives.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

private object IgnoredTextChange: (String) -> Unit {
    override fun invoke(it: String) = Unit
}
