/*
 * Sends a phone-number change request through Retrofit and reports progress in a MutableLiveData
 * of Resource<Boolean>. changePhoneNumber posts LOADING, rejects an empty number with ERROR, or
 * else builds the request and enqueues it with a ChangePhoneNumberCallback that holds the same
 * LiveData. The callback logs any error body and posts the final result, and postValue lets these
 * updates come from any thread.
 */
package changephone

import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.retrofit_api.PhoneNumberChangesApi
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.preferences.changephone.number.data.ChangePhoneNumberData
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.support.Logger2

class ChangePhoneNumberApi {

    companion object {
        private const val TAG = "ChangePhoneNumberApi"
    }

    /**
     * Maps the network result onto the LiveData: a transport failure becomes ERROR with the
     * throwable's message, while any HTTP response becomes SUCCESS, with data true for 2xx and
     * false plus the status code otherwise.
     */
    private class ChangePhoneNumberCallback(private val liveData: MutableLiveData<Resource<Boolean>>) :
            Callback<Void?> {

        override fun onFailure(call: Call<Void?>, t: Throwable) {
            Logger2.debug(TAG, "changePhoneNumber failure $t")
            liveData.postValue(Resource(Resource.Status.ERROR, false, t.message))
        }

        override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
            Logger2.debug(TAG,
                    "changePhoneNumber response code: " + response.code() + " message: " + response.message())
            // The error body is parsed only for logging: a body that is not JSON or lacks
            // error.message throws here and is swallowed, so the posted result depends only on the
            // status code.
            try {
                val errorBody = response.errorBody()
                if (errorBody != null) {
                    // The body can only be read once, so keep the raw text for logging and parsing
                    val rawError = errorBody.string()
                    Logger2.error(TAG, "changePhoneNumber raw error response: " + rawError)
                    val jsonObject = JSONObject(rawError)
                    // Expects a body shaped like {"error":{"message":...}}, and throws if either
                    // key is missing.
                    val errorMessage = jsonObject.getJSONObject("error").getString("message")
                    Logger2.error(TAG,
                            "changePhoneNumber response msg: " + response.message() + " errorMessage: " + errorMessage)
                }
            } catch (e: Exception) {
                Logger2.error(TAG, "JSONOBJ ERROR")
            }
            if (response.isSuccessful) {
                liveData.postValue(Resource(Resource.Status.SUCCESS, true))
            } else {
                // For example, a 409 posts SUCCESS with data false and message "409", so observers
                // must check the data flag as well as the status.
                liveData.postValue(Resource(Resource.Status.SUCCESS, false, response.code().toString()))
            }
        }
    }

    fun changePhoneNumber(phoneNumber: String,
            liveData: MutableLiveData<Resource<Boolean>>) {
        // LOADING is posted before validation, so empty input gives LOADING then ERROR; with
        // postValue, observers may see only ERROR if both arrive before the main thread runs.
        liveData.postValue(Resource(Resource.Status.LOADING, true))
        if (phoneNumber.isEmpty()) {
            Logger2.error(TAG, "Phone number is empty!")
            liveData.postValue(Resource(Resource.Status.ERROR, false, "Phone number is empty!"))
            return
        }
        val data = ChangePhoneNumberData(phoneNumber)
        Logger2.debug(TAG, "changePhoneNumber request. Phone Number: " + data.phoneNumber)
        val context = ElnoRelApplication.getInstance()
        val domain = DomainManager.getAPIDomain(context)
        // The non-null assertion throws a NullPointerException when no application instance is
        // available.
        val retrofit = RetrofitSingleton.getRetrofitNotJsonApi(context!!, domain)
        val phoneNumberChangesApi = retrofit.create(PhoneNumberChangesApi::class.java)
        val changePhoneNumberCallback = phoneNumberChangesApi.requestPhoneNumberChanges(data)
        // enqueue runs the call asynchronously, so this method returns before any result is
        // posted.
        changePhoneNumberCallback.enqueue(ChangePhoneNumberCallback(liveData))
    }
}
