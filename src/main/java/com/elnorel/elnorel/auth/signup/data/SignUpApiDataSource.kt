/*
 * Checks whether an email or phone number is registered by posting it to the status endpoint. It
 * then turns the HTTP outcome into a status string for the caller's callback. The request goes to
 * the API domain chosen for the given environment, using a Retrofit instance requested right after
 * the singleton is cleared.
 */
package com.elnorel.elnorel.auth.signup.data

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Callbacks
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.preferences.ServerEnvironment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpApiDataSource {

    companion object {
        private const val TAG = "SignUpData"
    }

    fun signUp(emailOrPhone: String, accountType: ServerEnvironment, callBack: Callbacks.ResultCallback<String>) {

        val params: MutableMap<String, String> = HashMap()
        params["email_or_phone"] = emailOrPhone

        val appContext = ElnoRelApplication.getInstance()
        val apiDomain = DomainManager.getAPIDomain(appContext, accountType)

        // Cleared before getRetrofitNotJsonApi is called, so the instance used below is requested
        // only after the reset, for the apiDomain just chosen.
        RetrofitSingleton.clearRetrofit()

        RetrofitSingleton.getRetrofitNotJsonApi(appContext, apiDomain).create(SignUpApi::class.java)
            .checkLoginStatus(params).enqueue(object : Callback<SignUpData> {
                override fun onResponse(call: Call<SignUpData>, response: Response<SignUpData>) {

                    Logger.info(TAG, "onResponse code: ${response.code()}")

                    // 404 and 500 count as answers, not errors. A 404 with a body uses its
                    // registration_status. A 404 with no body uses the response message, or
                    // "no_account" if that message is empty. Any 500 gives "no_account". A
                    // successful response with a null body gives "".
                    if (response.isSuccessful || response.code() == 404 || response.code() == 500) {

                        var status = response.body()?.registration_status ?: ""
                        if (response.code() == 404 && response.body() == null) {
                            status = if (response.message().isNotEmpty()) response.message() else "no_account"
                        }
                        if (response.code() == 500) {
                            status = "no_account"
                        }

                        Logger.info(TAG, "onResponse received status: $status")
                        callBack.onSuccess(status)
                    } else {
                        // Other HTTP error codes still go to onSuccess, with an empty status; only
                        // transport failures reach onError.
                        callBack.onSuccess("")
                        Logger.info(TAG, "failure check login status error code: ${response.code()}")
                    }
                }

                override fun onFailure(call: Call<SignUpData>, t: Throwable) {
                    Logger.info(TAG, "failure check login status ${t.message}")
                    callBack.onError(t)
                }
            })
    }
}
