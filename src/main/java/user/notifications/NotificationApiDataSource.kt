/*
 * Sends a notification-settings update to the user API and reports its progress through a LiveData
 * that the caller supplies. The update method posts LOADING at once and then enqueues an
 * asynchronous Retrofit call. NotificationCallback later posts SUCCESS with true, or ERROR with
 * false plus a message.
 */
package user.notifications

import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.data.retrofit_api.UserApi
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationApiDataSource {

    fun updateNotificationSettings(
        tenantId: String,
        body: HashMap<String, Any>,
        liveData: MutableLiveData<Resource<Boolean>>
    ) {
        // postValue can be called from any thread, and the callback's later posts reach observers
        // after this one.
        liveData.postValue(Resource(Resource.Status.LOADING, false))
        RetrofitSingleton.getRetrofitPublicApi()
            .create(UserApi::class.java)
            .updateNotificationSettings(tenantId, body.mapValues { it.value as RequestBody })
            .enqueue(NotificationCallback(liveData))
    }

    companion object Factory

    class NotificationCallback internal constructor(
        private val liveData: MutableLiveData<Resource<Boolean>>
    ) : Callback<Void> {
        override fun onFailure(call: Call<Void>, t: Throwable) {
            liveData.postValue(Resource(Resource.Status.ERROR, false, t.toString()))
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            if (response.isSuccessful) {
                liveData.postValue(Resource(Resource.Status.SUCCESS, true))
            } else {
                // A non-2xx reply puts the HTTP status code into the error message, for example
                // "404".
                liveData.postValue(Resource(Resource.Status.ERROR, false, response.code().toString()))
            }
        }
    }
}
