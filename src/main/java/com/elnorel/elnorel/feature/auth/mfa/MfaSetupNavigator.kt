/*
 * Builds intents that open the multi-factor setup web screen, choosing the add-phone or
 * change-phone URL for the environment saved in default preferences. The environment is read again
 * on every call, so a changed preference applies to the next intent built.
 */
package com.elnorel.elnorel.feature.auth.mfa

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import app.auth.config.SharedPreferencesUtil2

import com.elnorel.elnorel.feature.auth.core.AuthDomainManager
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

import navigation.MfaNavigator

class MfaSetupNavigator(
    private val context: Context,
) : MfaNavigator {

    private val preferences: SharedPreferences = SharedPreferencesUtil2.getDefaultPreferences(context)

    /**
     * A missing preference falls back to PROD's string form, and parseOrDefault decides what any
     * other stored string maps to.
     */
    private val accountType: AccountType
        get() = preferences.getString("pref_environment", AccountType.PROD.toString())!!.let {
            AccountType.parseOrDefault(it)
        }

    override fun goToAddPhone(): Intent {
        val url = AuthDomainManager.getMfaUrl(accountType)
        return MfaSetupWebActivity.createIntent(context, url)
    }

    override fun goToChangePhone(): Intent {
        val url = AuthDomainManager.getMfaChangeMethodUrl(accountType)
        return MfaSetupWebActivity.createIntent(context, url)
    }
}
