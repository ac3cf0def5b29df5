/*
 * Runs the sign-in network steps one by one, storing each result in default shared preferences.
 * authenticate must run first: it sets the accountType field, which getRegions, getSipToken and
 * getUserInfo use to pick domains; otherwise they use PROD. Every call blocks on execute(), so
 * callers must stay off the main thread. Each step clears RetrofitSingleton after its call, except
 * getUserInfo.
 */
package com.elnorel.elnorel.auth.signin.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.elnorel.elnorel.AppUtils
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.SipRegistrationAPI
import com.elnorel.elnorel.api.Tokens
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.UserAPI
import com.elnorel.elnorel.fcm.ListenerService
import com.elnorel.elnorel.preferences.AppAccountPreferences
import com.elnorel.elnorel.preferences.ServerEnvironment
import com.elnorel.elnorel.sip.SipManager
import com.google.firebase.iid.FirebaseInstanceId

import java.io.IOException

class SignInApiDataSource {

    companion object {
        private const val TAG = "SignInData"
    }

    private var accountType = ServerEnvironment.PROD
    private val sharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(SipManager.getAppContext()) }
    internal val context: Context by lazy { ElnoRelApplication.getInstance() }


    @SuppressLint("ApplySharedPref")
    fun authenticate(login: String, password: String) {
        Logger.info(TAG, "oAuth")

        accountType = AppAccountPreferences.getAccountType(login)

        val apiDomain = DomainManager.getAPIDomain(context, accountType)
        val accountApiDomain = DomainManager.getAccountApi(context, accountType)
        val api = RetrofitSingleton.getRetrofitNotJsonApi(context, apiDomain).create(SignInApi::class.java)

        val oAuthBody = OAuthBody(AppUtils.removeExtraParametersFromLogin(login), password, accountType)
        val response = api.authenticate("$accountApiDomain/oauth/token", oAuthBody).execute()
        Logger.info(TAG, "oAuth response code:", response.code())
        // Only an exact 200 with a body counts as success, so a 201 or 204 falls into the error
        // branch.
        val isSuccessful = response.code() == 200 && response.body() != null

        if (!isSuccessful) {
            // A 401 is thrown as IOException, while any other failure is a plain Exception. The
            // repository's catch blocks do not match a plain Exception, so it propagates without
            // being logged there.
            if (response.code() == 401) {
                throw IOException()
            } else {
                val errorBody = response.errorBody()
                Logger.error(TAG, "oAuth: bad response:", response.body(), ", error body: ", errorBody?.string())
                throw Exception()
            }
        } else {
            val adapter = RetrofitSingleton.generateMoshi().a(OAuthResult::class.java)
            // The adapter turns the OAuthResult body into the string stored under access_token.
            val accessToken = adapter.h(response.body())
            sharedPreferences.edit().putString("access_token", accessToken).commit()
            RetrofitSingleton.clearRetrofit()
        }
    }

    @SuppressLint("ApplySharedPref")
    fun getRegions() {
        Logger.info(TAG, "User regions")

        val apiDomain = DomainManager.getAPIDomain(context, accountType)
        val accountApi = DomainManager.getAccountApi(context, accountType)
        var region = Regions.UNKNOWN
        val response = RetrofitSingleton.getRetrofitNotJsonApi(context, apiDomain).create(SignInApi::class.java)
            .getRegions("$accountApi/api/mobile/regions").execute()
        val body = response.body()

        Logger.info(TAG, "User regions response code:", response.code(), ", body: ", body)

        // The region falls back to "na" when the call fails, the body is null, or the list is null
        // or empty. Failure here is logged, never thrown. For ["eu", "us"], only "eu" is kept.
        if (response.isSuccessful && body != null && body.regions != null && body.regions.isNotEmpty()) {
            region = body.regions[0]
        }
        else {
            Logger.error(TAG, "Could not get user region")
        }

        PreferenceManager.getDefaultSharedPreferences(SipManager.getAppContext()).edit().putString("region",
            region).commit()

        RetrofitSingleton.clearRetrofit()
    }

    @SuppressLint("ApplySharedPref")
    fun getSipToken(password: String) {
        Logger.info(TAG, "get Sip Token")

        val sipResponse = RetrofitSingleton.getRetrofitNotJsonApi(context).create(SipRegistrationAPI::class.java)
            .getToken("${DomainManager.getAccountApi(context, accountType)}/api/v1/account/tokens").execute()
        Logger.info(TAG, "get Sip Token response code:", sipResponse.code())

        // On an HTTP error the account password is stored as pref_password. On success with
        // missing tokens, null is stored.
        val sipToken = if (sipResponse.isSuccessful) {
            val sipInfo = sipResponse.body()
            val tokens: Tokens? = sipInfo?.tokens
            tokens?.sip
        } else {
            password
        }

        sharedPreferences.edit().apply { putString("pref_password", sipToken) }.commit()

        RetrofitSingleton.clearRetrofit()

        // The callback runs asynchronously, so getSipToken returns before the push token is saved
        // or registered.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {

            if (it.isSuccessful && it.result != null) {

                val token = it.result?.a()


                Thread { // register the token off the main thread
                    // Saves the token, then registers it with the server on a new thread.
                    PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit().putString(
                        "register_token_on_server", token).commit()

                    ListenerService.registerToken(context, token)
                }.also { it.start() }
            }
            else {
                Logger.warn(TAG, "FCM getInstanceId failed", it.exception)
            }
        }
    }

    @SuppressLint("CommitPrefEdits", "ApplySharedPref")
    fun getUserInfo(login: String) {
        Logger.info(TAG, "User info")

        val apiDomain = DomainManager.getAPIDomain(context, accountType)

        val response = RetrofitSingleton.getRetrofit(context, apiDomain).create(UserAPI::class.java).info.execute()

        Logger.info(TAG, "User info response code:", response.code())
        val user = response.body()
        // A failed response or a null body aborts sign-in with an IOException.
        if (!response.isSuccessful || user == null) throw IOException("Cannot get user info")

        User.setUser(user)
        val adapter = RetrofitSingleton.generateMoshi().a(j.a.a.c::class.java)
        val json = adapter.h(user.document.asObjectDocument())

        val editor = sharedPreferences.edit()
        // Two commits on one editor: the first writes user, the second writes pref_email with the
        // unstripped login.
        editor.putString("user", json).commit()
        editor.putString("pref_email", login).commit()


    }

}
