/*
 * Sends a one-time code to the server with a PUT to users/phone_number_authorization and reports
 * the outcome through a MutableLiveData supplied by the caller. sendOtp2 first sets LOADING, then
 * builds a Retrofit service for the API domain and enqueues the call. SendOtpCallback then
 * overwrites that value: ERROR with false on a transport failure, or a status and flag taken from
 * the HTTP response.
 */
package com.elnorel.elnorel.preferences.changephone.otp.data

import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.Resource
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

class ChangePhoneOtpApi {

    fun sendOtp2(otp: String, liveData: MutableLiveData<Resource<Boolean>>) {
        //start progress
        liveData.value = Resource(Resource.Status.LOADING, true)
        val requestOtp = OtpRequest()
        requestOtp.otp = otp
        val application = ElnoRelApplication.getInstance()
        val retrofit = RetrofitSingleton.getRetrofitNotJsonApi(application, DomainManager.getAPIDomain(application))
        val api = retrofit.create(PhoneNumberOtpApi::class.java)
        Logger.log(TAG, "sendOtp request.")
        // The call is typed Call<Void>, so no response body is read and only the status code
        // decides the result.
        api.sendOtp(requestOtp).enqueue(SendOtpCallback(liveData))
    }

    private interface PhoneNumberOtpApi {
        @PUT("users/phone_number_authorization")
        fun sendOtp(@Body verificationData: OtpRequest): Call<Void>
    }

    private class SendOtpCallback(val liveData: MutableLiveData<Resource<Boolean>>) : Callback<Void> {
        override fun onFailure(call: Call<Void>, t: Throwable) {
            Logger.log(TAG, "sendOtp request. onFailure $t")
            // t.message can be null, so the error text may be missing.
            liveData.value = Resource(Resource.Status.ERROR, false, t.message)
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            Logger.log(TAG, "sendOtp request. onResponse code ${response.code()}")
            // isSuccessful covers codes 200 to 299, so for example 204 gives SUCCESS with true.
            if (response.isSuccessful) {
                liveData.value = Resource(Resource.Status.SUCCESS, true)
            } else {
                liveData.value = Resource(Resource.Status.SUCCESS, false, response.code().toString())
            }
        }
    }

    companion object {
        const val TAG = "ChangePhoneOtpApi"
    }
}
