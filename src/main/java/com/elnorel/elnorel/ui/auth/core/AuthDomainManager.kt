/*
 * Builds environment-specific endpoint URLs and two-factor management links for each AccountType.
 * getApi picks a versioned API base and passes it through addLocationAPIPrefix, which reads the
 * stored region from the SharedPreferences the caller supplies. The MFA methods append a
 * management path to the accounts host and add a redirect_to query that points back to that same
 * host's callback.
 */
package com.elnorel.elnorel.ui.auth.core

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.preferences.AccountType

@StabilityInferred(parameters = 0)
object AuthDomainManager {

    /**
     * Opened when the object is first accessed, so the ElnoRelApplication instance must already
     * exist by then.
     */
    private val sp = ElnoRelApplication.getInstance().applicationContext.getSharedPreferences(
        "bmx_auth_prefs",
        Context.MODE_PRIVATE
    )

    /**
     * Inserts the stored region (other than the default "na") as a host prefix,
     * right after the scheme if the domain has one.
     */
    @Keep
    fun addLocationAPIPrefix(domain: String, sp: SharedPreferences): String {
        // A missing "region" key yields "na", so by default no prefix is added.
        val region = sp.getString("region", "na")
        if ("na" != region && !TextUtils.isEmpty(region)) {
            val prefix = "$region."
            val schemeIndex = domain.indexOf("://")
            // A domain without a scheme gets the prefix at its start, e.g. "host.example" with
            // region "eu" becomes "eu.host.example".
            if (schemeIndex == -1) {
                return prefix + domain
            }
            val hostStart = schemeIndex + 3
            return domain.substring(0, hostStart) + prefix + domain.substring(hostStart)
        }
        return domain
    }

    @Keep
    fun getAccountApi(endpoint: AccountType): String = when (endpoint) {
        AccountType.PROD -> "https://accounts.doorapp.example"
        AccountType.TEST -> "https://accountstest.doorapp.example"
        AccountType.SANDBOX -> "https://accountssandbox.doorapp.example"
    }

    @Keep
    fun getApi(endpoint: AccountType, sp: SharedPreferences): String {
        val url: String = when (endpoint) {
            AccountType.PROD -> "https://api.doorapp.example/mobile/v3/"
            AccountType.TEST -> "https://apitest.doorapp.example/mobile/v3/"
            AccountType.SANDBOX -> "https://apisandbox.doorapp.example/mobile/v3/"
        }

        return addLocationAPIPrefix(url, sp)
    }

    private fun getRedirectQuery(type: AccountType): String {
        // The redirect points at the callback on the same environment's accounts host.
        return "?redirect_to=${getAccountApi(type)}/two_factor_authentications/callback"
    }

    @Keep
    fun getMfaChangeMethodUri(endpoint: AccountType): Uri {
        return Uri.parse(
            getAccountApi(endpoint)
                .plus("/two_factor_authentications/manage/edit${getRedirectQuery(endpoint)}")
        )
    }

    @Keep
    fun getMfaUri(endpoint: AccountType): Uri {
        return Uri.parse(
            getAccountApi(endpoint)
                .plus("/two_factor_authentications/manage${getRedirectQuery(endpoint)}")
        )
    }
}
