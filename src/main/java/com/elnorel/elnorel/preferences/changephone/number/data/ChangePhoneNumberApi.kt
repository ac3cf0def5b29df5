/*
 * Sends a phone number change request to the server and reports its progress and result through a
 * LiveData of Resource<Boolean> that the caller supplies. changePhoneNumber first publishes
 * LOADING, then builds a Retrofit service for the private interface and queues the call.
 * ChangeResultCallback later overwrites that value with the outcome.
 */
package com.elnorel.elnorel.preferences.changephone.number.data

import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.Resource
import com.elnorel.elnorel.Resource.Status
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

class ChangePhoneNumberApi {

    fun changePhoneNumber(phoneNumber: String, liveData: MutableLiveData<Resource<Boolean>>) {

        // Assigning value directly requires the caller to be on the main thread.
        liveData.value = Resource(Status.LOADING, true)
        val phoneNumberChangeRequest = PhoneNumberChangeRequest(phoneNumber)
        Logger.d(
            TAG,
            "changePhoneNumber request. Phone Number $phoneNumber"
        )

        val appContext = ElnoRelApplication.getInstance()
        val apiDomain = DomainManager.getAPIDomain(appContext)
        RetrofitSingleton.getRetrofitNotJsonApi(appContext, apiDomain)
            .create(PhoneNumberChangesApi::class.java)
            .requestPhoneNumberChanges(phoneNumberChangeRequest)
            .enqueue(ChangeResultCallback(liveData))
    }

    private class ChangeResultCallback(
        private val liveData: MutableLiveData<Resource<Boolean>>
    ) : Callback<Void> {
        /**
         * Retrofit on Android runs these callbacks on the main thread, so setting value here is
         * allowed.
         */
        override fun onFailure(call: Call<Void>, throwable: Throwable) {
            Logger.d(TAG, "changePhoneNumber failure $throwable")
            // Reached for transport or conversion errors, not HTTP error codes; the message may be
            // null.
            liveData.value = Resource(Status.ERROR, false, throwable.message)
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            Logger.d(TAG, "changePhoneNumber success ${response.code()}")
            if (response.isSuccessful) {
                liveData.value = Resource(Status.SUCCESS, true)
            } else {
                // A non-2xx reply is still SUCCESS: for example, 409 yields Resource(SUCCESS,
                // false, "409"), so observers must check data and not only status.
                liveData.value = Resource(
                    Status.SUCCESS,
                    false,
                    response.code().toString()
                )
            }
        }
    }

    private interface PhoneNumberChangesApi {
        @POST("users/phone_number_authorization")
        fun requestPhoneNumberChanges(
            @Body phoneNumberChangeRequest: PhoneNumberChangeRequest
        ): Call<Void>
    }

    companion object {
        private const val TAG = "ChangePhoneNumberApi"
    }
}
