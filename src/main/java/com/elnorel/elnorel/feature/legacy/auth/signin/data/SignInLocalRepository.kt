/*
 * Persists sign-in data into one SharedPreferences instance under fixed string keys. Each write
 * uses commit, so the value is stored before the call returns and the calling thread waits for it.
 * The string setters reject blank input with IllegalArgumentException before writing anything. The
 * account type is stored as its toString form and read back through AccountType.parseOrDefault, so
 * saveAccountType and getAccountType must agree on that format.
 */
package com.elnorel.elnorel.feature.legacy.auth.signin.data

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.squareup.moshi.Moshi

/**
 * Class to handle the user sessions local data operations
 */
class SignInLocalRepository(
    private val pref: SharedPreferences,
    private val moshi: Moshi
) {

    @SuppressLint("ApplySharedPref")
    fun saveLoginSynch(login: String) {
        require(login.isNotBlank()) { "Login is blank" }
        pref.edit().putString("pref_email", login).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun saveSipPasswordSynch(sipPassword: String) {
        require(sipPassword.isNotBlank()) { "SIP password is blank" }
        pref.edit().putString("pref_password", sipPassword).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun updateLoggedInStatus(isUserLoggedIn: Boolean) {
        pref.edit().putBoolean("loggedin", isUserLoggedIn).commit()
    }

    /**
     * Region that the user is associated with
     */
    @SuppressLint("ApplySharedPref")
    fun saveRegionSynch(region: String) {
        require(region.isNotBlank()) { "Region is blank" }
        pref.edit().putString("region", region).commit()
    }

    fun getAccountType(): AccountType {
        // When the key is absent, PROD's string is used as the default, so a fresh install
        // resolves to PROD.
        val accountTypeString = pref.getString("pref_environment", AccountType.PROD.toString())
        return AccountType.parseOrDefault(accountTypeString!!)
    }

    @SuppressLint("ApplySharedPref")
    fun saveAccountType(accountType: AccountType) {
        pref.edit().putString("pref_environment", accountType.toString()).commit()
    }

}
