/*
 * Builds the base URLs the auth code calls, using a fixed host for each AccountType or, for
 * CUSTOM, the URL of the environment selected in CustomEnvironmentManager. getApi passes its
 * result through addLocationAPIPrefix, which reads the "region" key from the caller's
 * SharedPreferences and inserts that region before the host unless it is North America. Account
 * URLs and the two MFA pages built on them get no region prefix.
 */
package com.elnorel.elnorel.feature.auth.core

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import androidx.annotation.Keep

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.auth.core.data.RegionType
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

import com.elnorel.elnorel.utils.custom_environment.CustomEnvironmentManager

/**
 * Utility class with domain flavors and api url access.
 */
object AuthDomainManager {

    private val prefs: SharedPreferences = ElnoRelApplication.getInstance().applicationContext
            .getSharedPreferences("bmx_auth_prefs", Context.MODE_PRIVATE)

    /**
     * Returns an empty string when no custom environment is selected or it has no accounts URL.
     */
    private fun getCustomAccountUrl(): String {
        return CustomEnvironmentManager.getSelectedReviewApp(
                ElnoRelApplication.getInstance().applicationContext
        )?.accountsUrl ?: ""
    }

    private fun getCustomApiUrl(): String {
        return CustomEnvironmentManager.getSelectedReviewApp(
                ElnoRelApplication.getInstance().applicationContext
        )?.mobileV3Url ?: ""
    }

    /**
     * The same redirect query ends both MFA URLs.
     */
    private fun getMfaRedirectQuery(): String = "?redirect_to=elnorel://mfa_setup_complete"

    /**
     * Inserts the stored region (e.g. "eu.") in front of the host when it is not North America.
     */
    @Keep
    fun addLocationAPIPrefix(domain: String, sp: SharedPreferences): String {
        // A missing "region" key falls back to North America, so the domain comes back unchanged.
        if (RegionType.NORTH_AMERICA.value != sp.getString("region", RegionType.NORTH_AMERICA.value)) {
            // A stored empty region also returns the domain as is instead of adding a bare dot.
            if (TextUtils.isEmpty(sp.getString("region", RegionType.NORTH_AMERICA.value))) {
                return domain
            }

            val endpoint: String = sp.getString("region", RegionType.NORTH_AMERICA.value) + "."
            val endpointIndex = domain.indexOf("://")

            if (endpointIndex == -1) {
                // With no scheme, the prefix goes at the very start, e.g. "eu.host".
                return endpoint + domain
            }

            val protocol = domain.substring(0, endpointIndex + 3)
            val host = domain.substring(endpointIndex + 3, domain.length)
            return protocol + endpoint + host
        } else {
            return domain
        }
    }

    @Keep
    fun getApi(endpoint: AccountType, sp: SharedPreferences): String {
        val api = when (endpoint) {
            AccountType.PROD    -> "https://api.acme.example/mobile/v3/"
            AccountType.TEST    -> "https://api.na.staging.acme.example/mobile/v3/"
            AccountType.SANDBOX -> "https://api.na.sandbox.acme.example/mobile/v3/"
            AccountType.CUSTOM  -> getCustomApiUrl()
        }
        return addLocationAPIPrefix(api, sp)
    }

    @Keep
    fun getAccountApi(endpoint: AccountType): String {
        return when (endpoint) {
            AccountType.PROD    -> "https://accounts.acme.example"
            AccountType.TEST    -> "https://accounts.na.staging.acme.example"
            AccountType.SANDBOX -> "https://accounts.na.sandbox.acme.example"
            AccountType.CUSTOM  -> getCustomAccountUrl()
        }
    }

    @Keep
    fun getMfaUrl(endpoint: AccountType): String {
         // For CUSTOM with no selected environment the base is empty, leaving only the path and
         // query.
         return getAccountApi(endpoint) + "/two_factor_authentications/manage${getMfaRedirectQuery()}"
    }

    @Keep
    fun getMfaChangeMethodUrl(endpoint: AccountType): String {
        return getAccountApi(endpoint) + "/two_factor_authentications/manage/edit${getMfaRedirectQuery()}"
    }
}
