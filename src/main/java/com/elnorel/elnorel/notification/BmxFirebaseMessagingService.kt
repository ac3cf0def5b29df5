/*
 * Receives push messages and token refreshes. Incoming message data goes straight to the injected
 * DoorReleasesDataSource. A refreshed token is saved as pending in the default shared preferences
 * and then registered with the server on an IO coroutine. registerToken makes blocking requests
 * with up to five attempts and growing delays, and on success it stores the device id the server
 * returns. removeTokenFromServerAsync later reads that stored id to remove the device, so both
 * flows share the same preference keys.
 */
package com.elnorel.elnorel.notification

import android.content.Context
import android.preference.PreferenceManager
import com.elnorel.elnorel.api.APIDeviceRegistrationWrapper
import com.elnorel.elnorel.model.dto.DeviceRegistrationAPI
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.utils.Logger2
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import injection.DaggerServiceComponent
import java.io.IOException
import java.util.Locale
import java.util.Random
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BmxFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * This is set by injection in onCreate and must be assigned before onMessageReceived runs,
     * otherwise reading the lateinit field throws.
     */
    @Inject
    lateinit var pushNotificationManager: DoorReleasesDataSource

    override fun onCreate() {
        (application as ElnoRelApplication).appComponent.apply {
            // Builds the service component from the application's component and injects this
            // service before super.onCreate() runs.
            DaggerServiceComponent.builder().appComponent(this).build().inject(this@BmxFirebaseMessagingService)
        }
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Logger2.debug(TAG, "onMessageReceived(): ${message.data}")
        // The raw data map is passed on unfiltered; any parsing happens in the data source.
        pushNotificationManager.loadPreviewNotification(message.data)
    }

    override fun onNewToken(refreshedToken: String) {
        Logger2.info(TAG, "Refreshed token: $refreshedToken")
        // registerToken blocks on network calls and Thread.sleep, so it runs on the IO dispatcher.
        // The scope is not tied to the service's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            // Marks the token as pending. The key is removed after a successful registration, or
            // when there is no user.
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString(REGISTER_TOKEN_ON_SERVER, refreshedToken).apply()
            registerToken(this@BmxFirebaseMessagingService, refreshedToken)
        }
    }

    companion object {
        private const val REGISTER_TOKEN_ON_SERVER = "register_token_on_server"
        private const val REGISTER_DEVICE_ID_ON_SERVER = "register_device_id_on_server"
        private const val TAG: String = "FCM"
        private const val ATTEMPTS_TOTAL = 5
        private val random = Random()

        /**
         * Holds the token whose registration is in progress. It is set before the retry loop and
         * cleared after it, and a second call with the same token returns early.
         */
        private var currentToken: String? = null
        @JvmStatic @Volatile var isRegistering: Boolean = false
            set(registering) {
                field = registering
            }

        fun registerToken(
            context: Context,
            token: String?
        ) {
            if (token == null) {
                Logger2.error("$TAG/register: ", "fail, the token is null")
                return
            }
            // Skips a call with the same token while one is already running.
            if(currentToken == token) {
                Logger2.info("$TAG/register: ", "ignore attend, already has been started")
                return
            }
            val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            if(User.getUser() == null) {
                Logger2.error("$TAG/register: ", "fail, void user")
                preferences.edit().remove(REGISTER_TOKEN_ON_SERVER).apply()
                return
            }
            Logger2.info("$TAG/register: ", "fcmToken = $token")
            currentToken = token

            // Retry delay starts at 2-3 seconds and doubles after each failed attempt
            var delayMs = 2000L + random.nextInt(1000).toLong()
            // Example: with a first delay of 2500 ms, the sleeps between the five attempts are
            // 2500, 5000, 10000 and 20000 ms, which is 37.5 s at most. There is no sleep after the
            // fifth attempt.
            for (attempt in 1..ATTEMPTS_TOTAL) {
                Logger2.info("$TAG/register: ", "Attempt #$attempt")
                // This is checked on every attempt, so a logout stops further retries.
                if(User.getUser() == null) {
                    Logger2.error("$TAG/register: ", "User logged out on attempt $attempt")
                    break
                }

                // A new Call is built on each attempt because a Retrofit Call can only be executed
                // once.
                val deviceRegistrationAPI = RetrofitSingleton.getRetrofitNotJsonApi().create(DeviceRegistrationAPI::class.java)
                val wrapper = APIDeviceRegistrationWrapper()
                wrapper.device.token = token
                val call: Call<ResponseBody> = deviceRegistrationAPI.register(
                    DomainManager.getAPIDomainV4(context)
                            + "/users/devices/", wrapper
                )

                try {
                    // This is a synchronous request. Network failures surface as IOException and
                    // fall through to the retry delay.
                    val response = call.execute()
                    Logger2.info("$TAG/register: ", "onResponse status code:", response.code(), ", body: ${response.body()}")
                    if (response.isSuccessful) {
                        // The body stream is read once here. The log line above prints the
                        // ResponseBody object, not its content.
                        val formBody = response.body()?.string()

                        // The id comes from data.id. A missing field or bad JSON yields null,
                        // which is still treated as success, so null is stored as the device id.
                        val deviceId = formBody?.let {
                            try {
                                val jObject = JSONObject(it)
                                val data = jObject.getJSONObject("data")
                                data.getString("id")
                            } catch (ignore: JSONException) {
                                null
                            }
                        }

                        Logger2.info("$TAG/register: ", "success, device id is $deviceId and body: $formBody")

                        // Clears the pending token and records both the device id and the current
                        // locale tag.
                        preferences.edit()
                            .remove(REGISTER_TOKEN_ON_SERVER)
                            .putString(REGISTER_DEVICE_ID_ON_SERVER, deviceId)
                            .putString("locale_tag", Locale.getDefault().toLanguageTag())
                            .apply()
                        break
                    } else if (response.code() == 401) {
                        Logger2.error("$TAG/register: ", "Failed to register, wrong password, logout the user")
                        break
                    } else {
                        Logger2.error("$TAG/register: ", "Failed  " + Utils.getConvertedError(response))
                        // Any other status is turned into an IOException so it shares the retry
                        // path.
                        throw IOException("Cannot register a new token")
                    }
                } catch (exception: IOException) {
                    Logger2.error("$TAG/register: ", "Failed to register on attempt $attempt", exception.stackTrace)
                } catch (exception: RuntimeException) {
                    // Runtime errors, for example from building or running the request, are
                    // retried the same way.
                    Logger2.error("$TAG/register: ", "Failed to register on attempt $attempt", exception)
                }
                if (attempt == ATTEMPTS_TOTAL) break

                try {
                    Logger2.info("$TAG/register: ", "Sleeping for $delayMs ms before retry")
                    Thread.sleep(delayMs)
                } catch (e: InterruptedException) {
                    Logger2.error("$TAG/register: ", "Thread interrupted: abort remaining retries!")
                    // Restores the interrupt flag so callers can still see that the thread was
                    // interrupted.
                    Thread.currentThread().interrupt()
                    break
                }
                delayMs *= 2
            }
            // Cleared on every exit from the loop so the same token can be registered again later.
            // The early returns above never set it.
            currentToken = null
        }

        /**
         * Suspended function for removing the device id from our server.
         *
         * @param context - the application Context
         */
        suspend fun removeTokenFromServerAsync(context: Context) {
            // runBlocking holds the calling thread until removeDeviceToken returns. That function
            // only enqueues the request, so this finishes before the server answers.
            runBlocking {
                val result = async(Dispatchers.IO) {
                    removeDeviceToken(context)
                }
                result.await()
            }
        }

        /**
         * Method removes the device id from our server.
         *
         * @param context - the application Context
         */
        private fun removeDeviceToken(context: Context) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            val deviceId = preferences.getString(REGISTER_DEVICE_ID_ON_SERVER, null)
            if (deviceId.isNullOrBlank()) {
                Logger2.error("$TAG/remove:", "Device ID is null or blank")
                return
            }

            // The id is removed before the request is sent, so a failed removal is not repeated; a
            // later call finds no id and returns.
            preferences.edit().remove(REGISTER_DEVICE_ID_ON_SERVER).apply()

            val deviceRegistrationAPI = RetrofitSingleton.getRetrofitNotJsonApi().create(DeviceRegistrationAPI::class.java)
            val call = deviceRegistrationAPI.remove(
                DomainManager.getAPIDomainV4(context) + "/users/devices/$deviceId/"
            )
            // The result arrives asynchronously and is only logged by the callback.
            call.enqueue(RemoveTokenCallback())
        }

        private class RemoveTokenCallback : Callback<Void?> {

            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                Logger2.info("$TAG/remove:", "onResponse code: " + response.code())
                // A non-2xx response is logged with the converted error.
                if (!response.isSuccessful) Logger2.error("$TAG/remove:", "Failed  "
                            + Utils.getConvertedError(response))
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                // Transport failures are only logged and not retried.
                Logger2.error("$TAG/remove:", "onFailure: ", t)
            }
        }
    }
}
