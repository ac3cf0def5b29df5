/*
 * Asks the sign-up API for the registration status of an email or phone number and reports it
 * through a DataSourceCallbacks listener. signUp puts the identifier in a one-entry map, picks the
 * API domain from the account type, clears the shared RetrofitSingleton and then enqueues
 * checkLoginStatus asynchronously. The response callback turns the HTTP result into a status
 * string. Success and 404 use the body's registration_status, a 404 without a body uses the HTTP
 * message, and 500 becomes "no_account". Any other code gives an empty string through onSuccess,
 * so only call failures reach onError.
 */
package com.elnorel.elnorel.legacy.auth.signup.data

import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.preferences.AccountType
import logging3.AppLogger
import callbacks.DataSourceCallbacks
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpApiDataSource {

    fun signUp(emailPhone: String, accountType: AccountType, callBack: DataSourceCallbacks.Listener<String?>) {
        val map = HashMap<String, String>()
        map["email_or_phone"] = emailPhone

        // Set the right domain based on account type
        val application = ElnoRelApplication.getInstance()
        val apiDomain = DomainManager.getAPIDomain(application, accountType)

        // Instance a SignUp API with the right Client and send the request
        val RS = RetrofitSingleton
        RS.clearRetrofit()
        RS.getRetrofitNotJsonApi(application, apiDomain)
            .create(SignUpApi::class.java).
            checkLoginStatus(map)
            .enqueue(object : Callback<SignUpData> {
                override fun onResponse(call: Call<SignUpData>, response: Response<SignUpData>) {
                    AppLogger.log(TAG, "onResponse code: " + response.code())
                    var status = ""
                    if (response.isSuccessful || response.code() == 404 || response.code() == 500) {
                        if (response.body() != null && response.body()!!.registration_status != null) {
                            status = response.body()!!.registration_status!!
                        }
                        // For example, a 404 with no body and an empty message yields
                        // "no_account". A 500 always yields "no_account", even if a status was
                        // read above, because this check runs last.
                        if (response.code() == 404 && response.body() == null) {
                            // Without a body, use the response message or fall back to no_account
                            status = if (response.message().isNotEmpty()) response.message() else "no_account"
                        }
                        if (response.code() == 500) {
                            status = "no_account"
                        }
                        AppLogger.log(TAG, "onResponse received status: $status")
                        callBack.onSuccess(status)
                    } else {
                        // Unexpected error code: report an empty status
                        callBack.onSuccess("")
                        AppLogger.log(TAG, "failure check login status error code: " + response.code())
                    }
                }

                // Network or conversion failures end here; HTTP error codes never reach onError.
                override fun onFailure(call: Call<SignUpData>, t: Throwable) {
                    AppLogger.log(TAG, "failure check login status " + t.message)
                    callBack.onError(t)
                }

            })
    }

    companion object {
        private const val TAG = "SignUpData"
    }
}
