/*
 * Sends a phone-number change request and reports its progress through a LiveData of
 * Resource<Boolean> that the caller supplies. requestPhoneNumberChange posts LOADING and then
 * either rejects an empty number locally or enqueues a Retrofit POST whose ResponseCallback posts
 * the final state. That state is ERROR on a transport failure, SUCCESS with true on a 2xx
 * response, and SUCCESS with false and the HTTP code as message otherwise. All updates go through
 * postValue, so callers have to observe the LiveData rather than read it right after the call.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.number.data

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.utils.Logger2
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

@StabilityInferred(parameters = 0)
class ChangePhoneNumberApi {

    companion object {
        private const val TAG = "ChangePhoneNumberApi"
    }

    /**
     * Returns at once; each path posts LOADING with data true, followed by one final state.
     */
    fun requestPhoneNumberChange(phoneNumber: String, liveData: MutableLiveData<Resource<Boolean>>) {
        liveData.postValue(Resource(Resource.Status.LOADING, true))

        // Only the empty string is rejected here; a blank or malformed number still goes to the
        // server.
        if (phoneNumber.isEmpty()) {
            Logger2.debug(TAG, "Phone number is empty!")
            liveData.postValue(Resource(Resource.Status.ERROR, false, "Phone number is empty!"))
        } else {

            val request = PhoneNumberRequest(phoneNumber)

            Logger2.info(TAG, "changePhoneNumber request. Phone Number: " + request.phoneNumber)

            val application = ElnoRelApplication.getInstance()
            val apiDomain = DomainManager.getAPIDomain(application)
            // The Retrofit service is rebuilt on every request, using the API domain that
            // DomainManager gives for the application.
            val retrofit = RetrofitSingleton.getRetrofitNotJsonApi(application, apiDomain)
            val requestApi = retrofit.create(PhoneNumberChangesApi::class.java)
            val call = requestApi.requestPhoneNumberChanges(request)
            val callback = ResponseCallback(liveData)

            call.enqueue(callback)
        }
    }

    /**
     * Call<Void> means only the status code and the error body of the response are used.
     */
    private interface PhoneNumberChangesApi {
        @POST("users/phone_number_authorization")
        fun requestPhoneNumberChanges(@Body phoneNumberRequest: PhoneNumberRequest): Call<Void>
    }

    class ResponseCallback(private val liveData: MutableLiveData<Resource<Boolean>>) : Callback<Void> {

        /**
         * Reached on network errors, timeouts or cancellation; t.message may be null, so the
         * posted message can be null.
         */
        override fun onFailure(call: Call<Void>, t: Throwable) {
            Logger2.info(TAG, "changePhoneNumber failure $t")
            liveData.postValue(Resource(Resource.Status.ERROR, false, t.message))
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            Logger2.info(
                TAG,
                "changePhoneNumber response code: " + response.code() + " message: " + response.message()
            )

            // The error body is parsed only for logging
            try {
                // errorBody is null on a 2xx response, so this block runs only for error codes;
                // string() consumes the body, so it can be read only once.
                val responseBody = response.errorBody()
                if (responseBody != null) {
                    val errorMessageRaw = responseBody.string()
                    Logger2.debug(TAG, "changePhoneNumber raw error response: $errorMessageRaw")
                    // Expects a body shaped like {"error":{"message":...}}; any other shape throws
                    // and is caught below, and the final state is still posted.
                    val responseErrorObj = JSONObject(errorMessageRaw)
                    val errorObj = responseErrorObj.getJSONObject("error")
                    val errorMessage = errorObj.getString("message")
                    Logger2.debug(TAG, "changePhoneNumber response msg: " + response.message() + " errorMessage: " + errorMessage)
                }
            } catch (e: Exception) { Logger2.debug(TAG, "JSONOBJ ERROR") }

            if (response.isSuccessful) {
                liveData.postValue(Resource(Resource.Status.SUCCESS, true))
            } else {
                // Example: a 422 response posts Resource(SUCCESS, false, "422").
                liveData.postValue(Resource(Resource.Status.SUCCESS, false, response.code().toString() + ""))
            }
        }
    }
}
