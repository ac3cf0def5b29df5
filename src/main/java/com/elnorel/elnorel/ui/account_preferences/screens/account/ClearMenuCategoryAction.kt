/*
 * Wraps an AccountPreferencesViewModel as a no-argument callback that, when invoked, resets its
 * menu category to MenuCategory.None.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.account_preferences.MenuCategory

private data class ClearMenuCategoryAction(
    private val model: AccountPreferencesViewModel,
) : () -> Unit {

    override fun invoke() {
        model.setMenuCategory(MenuCategory.None)
    }
}
