/*
 * Reads and writes sign-in state in the injected SharedPreferences: account type, login, region,
 * SIP password, OAuth result, logged-in flag and user document. Every write uses commit, so it
 * blocks until the value is persisted. Five of the seven writers check their input first and throw
 * IllegalArgumentException before anything is written. The keys region, pref_email, pref_password
 * and user are the same ones SignInApiDataSource writes, so values from either class overwrite
 * each other.
 */
package com.elnorel.elnorel.legacy.auth.signin.data

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.squareup.moshi.Moshi
import moe.banana.jsonapi2.Document

class SignInLocalRepository(private val pref: SharedPreferences, private val moshi: Moshi) {

    /**
     * The stored string is the enum's toString from saveAccountType. With nothing stored, PROD's
     * string is parsed instead, and the non-null default is what makes the !! hold.
     */
    fun getAccountType() = AccountType.parseType(pref.getString("pref_environment", AccountType.PROD.toString())!!)

    @SuppressLint("ApplySharedPref")
    @Throws(IllegalArgumentException::class)
    fun saveAccountType(accountType: AccountType) {
        pref.edit().putString("pref_environment", accountType.toString()).commit()
    }

    @SuppressLint("ApplySharedPref")
    @Throws(IllegalArgumentException::class)
    fun saveLoginSynch(login: String) {
        // Blank means empty or whitespace only; for example, "  " is rejected and nothing is
        // written.
        require(login.isNotBlank()) { "Login is blank" }
        pref.edit().putString("pref_email", login).commit()
    }

    @SuppressLint("ApplySharedPref")
    @Throws(IllegalArgumentException::class)
    fun saveRegionSynch(region: String) {
        require(region.isNotBlank()) { "Region is blank" }
        pref.edit().putString("region", region).commit()
    }

    @SuppressLint("ApplySharedPref")
    @Throws(IllegalArgumentException::class)
    fun saveSipPasswordSynch(sipPassword: String) {
        require(sipPassword.isNotBlank()) { "SIP password is blank" }
        pref.edit().putString("pref_password", sipPassword).commit()
    }

    @SuppressLint("ApplySharedPref")
    @Throws(IllegalArgumentException::class)
    fun saveSynch(body: OAuthResult) {
        require(body.access_token.isNotBlank()) { "access_token is blank" }
        require(body.refresh_token.isNotBlank()) { "refresh_token is blank" }

        // The whole OAuthResult, including the refresh token, is stored as one JSON string under
        // the access_token key.
        val json = moshi.adapter(OAuthResult::class.java).toJson(body)
        pref.edit().putString("access_token", json).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun updateLoggedInStatus(loggedIn: Boolean) {
        // Stored as a plain boolean with no validation; true and false are both written as given.
        pref.edit().putBoolean("loggedin", loggedIn).commit()
    }

    @SuppressLint("ApplySharedPref")
    @Throws(IllegalArgumentException::class)
    fun saveSynch(user: User) {
        // Only negative ids are rejected, so an id of zero is accepted and stored.
        if (user.longId < 0) throw IllegalArgumentException("Wrong user id")

        val objectAdapter = moshi.adapter(Document::class.java)
        val objectJson = objectAdapter.toJson(user.document.asObjectDocument())

        pref.edit().putString("user", objectJson).commit()

    }
}
