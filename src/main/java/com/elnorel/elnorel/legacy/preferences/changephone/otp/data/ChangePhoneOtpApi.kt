/*
 * Sends a one-time code to the server with a PUT request and reports progress and outcome through
 * a caller-supplied LiveData of Resource<Boolean>. sendOtp2 posts LOADING first, wraps the code in
 * a ChangePhoneOtpData body, builds the Retrofit service from the application instance and its API
 * domain, then enqueues the call. OtpSendCallback maps the result: a transport failure becomes
 * ERROR, while any HTTP response becomes SUCCESS, with data true only for a successful status.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.otp.data

import androidx.lifecycle.MutableLiveData

import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.Resource
import logging3.AppLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

class ChangePhoneOtpApi {

    fun sendOtp2(otp: String, liveData: MutableLiveData<Resource<Boolean>>) {
        // LOADING is posted before any network work so observers can show progress; the true
        // carried here is not a result.
        liveData.postValue(Resource(Resource.Status.LOADING, true))

        val body = ChangePhoneOtpData().apply {
            this.otp = otp
        }

        val context = ElnoRelApplication.getInstance()

        val apiDomain = DomainManager.getAPIDomain(context)
        // The service is built again on each call, and the response type is Void, so only the
        // status code is read.
        val api = RetrofitSingleton.getRetrofitNotJsonApi(context, apiDomain)
            .create(PhoneNumberOtpApi::class.java)

        AppLogger.instance.logDebug(TAG, "sendOtp request.")
        api.sendOtp(body).enqueue(OtpSendCallback(liveData))
    }

    private class OtpSendCallback(private val liveData: MutableLiveData<Resource<Boolean>>) : Callback<Void> {
        override fun onFailure(call: Call<Void>, t: Throwable) {
            AppLogger.instance.logDebug(TAG, "sendOtp request. onFailure $t")
            // No response was received, so the status is ERROR with data false and the throwable's
            // message, which may be null.
            liveData.postValue(Resource(Resource.Status.ERROR, false, t.message))
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            AppLogger.instance.logDebug(TAG, "sendOtp request. onResponse code ${response.code()}")
            // isSuccessful covers codes 200 to 299, so 204 gives SUCCESS with true, while 400
            // gives SUCCESS with false and the message "400".
            if (response.isSuccessful) {
                liveData.postValue(Resource(Resource.Status.SUCCESS, true))
            } else {
                // A rejected code is still a completed request; the status code is passed on as the message
                liveData.postValue(Resource(Resource.Status.SUCCESS, false, response.code().toString()))
            }
        }
    }

    private interface PhoneNumberOtpApi {
        @PUT("users/phone_number_authorization")
        fun sendOtp(@Body body: ChangePhoneOtpData): Call<Void>
    }

    private companion object {
        private const val TAG = "ChangePhoneOtpApi"
    }
}
