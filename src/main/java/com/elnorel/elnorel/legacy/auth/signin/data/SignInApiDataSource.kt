/*
 * Runs the blocking network calls of sign-in and writes their results into the default shared
 * preferences: the user's region, the SIP password, and the user document with its login. Each
 * method builds a Retrofit service for a domain that DomainManager derives from the account type,
 * then runs the call synchronously with execute, so these methods belong on a background thread.
 * getRegions and getSipToken call RetrofitSingleton.clearRetrofit when they finish. getSipToken
 * also starts an asynchronous Firebase instance id lookup, and the resulting token is stored and
 * sent to the server on a separate thread.
 */
package com.elnorel.elnorel.legacy.auth.signin.data

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.SipRegistrationAPI
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.UserAPI
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.notification.BmxFirebaseMessagingService
import com.elnorel.elnorel.utils.Logger2
import com.google.firebase.iid.FirebaseInstanceId
import moe.banana.jsonapi2.Document
import java.io.IOException

class SignInApiDataSource {

    /**
     * This field is never reassigned in this class, so every domain lookup here uses PROD.
     */
    private var accountType: AccountType = AccountType.PROD

    private val sharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance().applicationContext) }
    private val context by lazy { ElnoRelApplication.getInstance() }


    /**
     * Call regions API to get the user region
     */
    @SuppressLint("ApplySharedPref")
    fun getRegions() {
        Logger2.info(TAG, "User regions")
        val accountManagementDomain = DomainManager.getAPIDomain(context, accountType)
        val service = RetrofitSingleton.getRetrofitNotJsonApi(context, accountManagementDomain)
                .create(SignInApi::class.java)

        // An IOException becomes a null response, so the method falls back to UNKNOWN instead of
        // throwing.
        val response = try {
            service.getRegions(DomainManager.getAccountApi(context, accountType) + "/api/mobile/regions").execute()
        } catch (e: IOException) {
            null
        }

        val body = response?.body()
        Logger2.info(TAG, "User regions response code:", response?.code(), ", body: ", body)
        // Only the first region is kept, so a body with regions ["a", "b"] stores "a". A failed
        // call, a missing body, a null list or an empty list all store UNKNOWN.
        val region = if (response != null && response.isSuccessful && body != null && body.regions != null && body.regions.isNotEmpty()) {
            body.regions[0]
        } else {
            Logger2.warn(TAG, "Could not get user region")
            Regions.UNKNOWN
        }

        // commit writes synchronously, so the region is persisted before clearRetrofit runs and
        // the method returns.
        PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance().applicationContext).edit().putString("region", region).commit()

        RetrofitSingleton.clearRetrofit()
    }


    /**
     * Call AccountAPi to get Sip token
     * Saves SIP password to SharedPreferences
     */
    @SuppressLint("ApplySharedPref")
    fun getSipToken(password: String) {
        Logger2.info(TAG, "get Sip Token")
        val sipEdit = sharedPreferences.edit()

        val accountManagementDomain = DomainManager.getAccountApi(context, accountType)
        val service = RetrofitSingleton.getRetrofitNotJsonApi(context)
                .create(SipRegistrationAPI::class.java)
        // Unlike getRegions, an IOException here is not caught; it propagates and skips both the
        // preference write and the Firebase step.
        val response = service.getToken("$accountManagementDomain/api/v1/account/tokens").execute()

        Logger2.info(TAG, "get Sip Token response code:", response.code())
        // On an HTTP error, the password passed in is stored as the SIP password. On success, the
        // sip token from the body is stored, which is null if the body or its tokens are absent.
        if (response.isSuccessful) {
            sipEdit.putString("pref_password", response.body()?.tokens?.sip)
        } else {
            sipEdit.putString("pref_password", password)
        }
        sipEdit.commit()
        RetrofitSingleton.clearRetrofit()
        // The listener runs after this method has returned, so callers cannot rely on the push
        // token being stored or sent when getSipToken completes.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {

                // Get new Instance ID token
                val refreshedToken = task.result?.token
                // The commit and the server call run on a new thread, so neither blocks the thread
                // that delivers the Firebase result.
                Thread {
                    PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit().putString("register_token_on_server", refreshedToken).commit()
                    BmxFirebaseMessagingService.sendRegistrationToServer(context, refreshedToken)
                }.start()
            } else {
                Logger2.error(TAG, "FCM getInstanceId failed", task.exception)
            }
        }
    }

    /**
     * Downloads user info from API and saves it to shared preferences
     */
    @SuppressLint("CommitPrefEdits", "ApplySharedPref")
    @Throws(IOException::class)
    fun getUserInfo(login: String) {
        Logger2.info(TAG, "User info")
        val accountManagementDomain = DomainManager.getAPIDomain(context, accountType)
        val service = RetrofitSingleton.getRetrofit(context, accountManagementDomain)
                .create(UserAPI::class.java)

        // Uses getRetrofit rather than the NotJsonApi variant. The user it returns carries a
        // document that is serialized again below.
        val response = service.getInfo().execute()
        Logger2.info(TAG, "User info response code:", response.code())

        val user = response.body()
        if (response.isSuccessful && user != null) {
            // Sets the in-memory user first, then stores the same user as a JSON object document
            // under "user", the same key and format that SignInLocalRepository.saveSynch(User)
            // writes.
            User.setUser(user)

            val objectAdapter = RetrofitSingleton.generateMoshi().adapter(Document::class.java)
            val objectJson = objectAdapter.toJson(user.document.asObjectDocument())
            val edit = sharedPreferences.edit()
            // Each commit persists only what was put since the previous one, so the user document
            // and the login email are written in two separate disk writes.
            edit.putString("user", objectJson).commit()
            edit.putString("pref_email", login).commit()
        } else {
            // An HTTP error or an empty body becomes an IOException, as the @Throws declares, so
            // callers handle server failures and network failures the same way.
            throw IOException("Cannot get user info")
        }
    }

    companion object {
        private const val TAG = "SignInData"
    }

}
