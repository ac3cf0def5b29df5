/*
 * Receives Firebase Cloud Messaging callbacks: incoming messages are logged and passed to a push
 * notification manager, and refreshed tokens are stored in default shared preferences and then
 * registered with the backend. Registration is a blocking loop of up to five synchronous Retrofit
 * calls with randomized exponential backoff, guarded by a shared pending token so the same token
 * is not registered twice at once. On success, the server's device ids are saved under preference
 * keys, and token removal later reads the legacy id from them. Removal clears those ids locally
 * first and then sends an asynchronous delete request whose outcome is only logged.
 */
package com.elnorel.elnorel.core.notification

import android.content.Context
import android.os.PowerManager
import android.preference.PreferenceManager
import analytics.events.ErrorUtils
import analytics.events.StringUtils
import app.auth.config.SharedPreferencesUtil2
import app.support.ResponseUtils
import com.elnorel.elnorel.model.dto.APIDeviceRegistrationWrapper
import com.elnorel.elnorel.model.dto.DeviceRegistrationAPI
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging3.AppLogger
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import push.PushNotificationManager
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.Random
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BmxFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Resolved from Koin on first message only, and synchronized so concurrent first accesses
     * share one instance.
     */
    private val notificationPresenter: PushNotificationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<PushNotificationManager>()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        AppLogger.callLogger.logInfo(
            TAG, "onMessageReceived(): ${StringUtils.maskSensitiveParams(message.data)}"
        )
        AppLogger.callLogger.logInfo(
            TAG, "Original Priority: ${message.originalPriority} Message Priority: ${message.priority}"
        )

        // Battery optimization state is read only for logging, to help explain delayed or dropped
        // high-priority messages.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        AppLogger.callLogger.logInfo(
                TAG, "isIgnoringBatteryOptimizations: ${powerManager.isIgnoringBatteryOptimizations(packageName)}"
        )

        notificationPresenter.show(message.data)
    }

    override fun onNewToken(refreshedToken: String) {

        AppLogger.callLogger.logInfo(TAG, "Registration token for client app instance refreshed.")

        // registerToken blocks with network calls and Thread.sleep, so it runs on the IO
        // dispatcher rather than the service's calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            // The token is saved before registering and the key is removed only on success or when
            // no user is logged in, so after failed attempts it still holds the unregistered
            // token.
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit()
                .putString("register_token_on_server", refreshedToken)
                .apply()
            registerToken(this@BmxFirebaseMessagingService, refreshedToken)
        }
    }

    /**
     * Handles the asynchronous device-delete response; failures are logged and reported but never
     * retried.
     */
    private class RemoveTokenCallback : Callback<Void> {
        override fun onResponse(call: Call<Void>, response: Response<Void>) {

            AppLogger.callLogger.logInfo(TAG + "/remove:", "onResponse code: ${response.code()}")

            if (!response.isSuccessful) {
                AppLogger.callLogger.logErrorMessage(TAG + "/remove:", "Failed  ${ResponseUtils.getErrorBodyString(response)}")
            }
        }

        override fun onFailure(call: Call<Void>, t: Throwable) {
            AppLogger.callLogger.logErrorMessage(TAG + "/remove:", "onFailure: ", t)
            ErrorUtils.reportError(t, TAG)
        }
    }

    companion object {
        @Volatile
        var isRegistering = false
            set(value) {
                field = value
            }

        private const val TAG = "BmxFirebaseMessagingService/FCM"
        private val random = Random()
        private var pendingToken: String? = null

        /**
         * Reads the legacy device id saved by a successful registerToken; with no id there is
         * nothing to delete and no request is sent.
         */
        private fun removeTokenFromServer(context: Context) {

            val prefs = PreferenceManager
                .getDefaultSharedPreferences(context.applicationContext)

            val deviceId = prefs.getString("register_device_id_on_server", null)

            if (deviceId.isNullOrBlank()) {
                AppLogger.callLogger.logErrorMessage(TAG + "/remove:", "Device ID is null or blank")
                return
            }

            // Local ids are cleared before the request is sent, so they are gone even if the
            // server delete later fails.
            prefs.edit()
                .remove("register_device_id_on_server")
                .remove("register_device_graphql_id_on_server")
                .apply()

            val callRemoveDevice = RetrofitSingleton.getRetrofitNotJsonApi()
                .create(DeviceRegistrationAPI::class.java).remove(DomainManager.getAPIDomainV4(context) + "/users/devices/${deviceId}/")

            callRemoveDevice.enqueue(RemoveTokenCallback())
        }

        /**
         * Runs the removal on the IO dispatcher and waits for it; only the enqueueing is awaited,
         * not the server's reply.
         */
        suspend fun removeTokenFromServerAsync(context: Context) {
            runBlocking {
                async(Dispatchers.IO) {
                    removeTokenFromServer(context)
                }.await()
            }
        }

        /**
         * Blocks the calling thread for up to five attempts with sleeps between them, so it must
         * not be called on the main thread.
         */
        fun registerToken(context: Context, token: String?) {
            if (token == null) {
                AppLogger.callLogger.logErrorMessage(TAG + "/register: ", "fail, the token is null")
                return
            }
            // A second call with the same token while a loop for it is in progress is dropped; a
            // different token still starts its own loop.
            if (pendingToken == token) {
                AppLogger.callLogger.logInfo(TAG + "/register: ", "ignore attend, already has been started")
                return
            }

            val prefs = PreferenceManager
                .getDefaultSharedPreferences(context.applicationContext)
            // A missing user id becomes an empty string, so absent and empty are treated the same.
            val userId: String = prefs.getString("current_user_id", null) ?: ""

            if (userId.isEmpty()) {
                AppLogger.callLogger.logWarningMessage(TAG + "/register: ", "No current user, possibly not logged in yet.")
                prefs.edit().remove("register_token_on_server").apply()
                return
            }

            pendingToken = token
            // Delay doubles after each failed attempt, e.g. a start of 2500 ms gives waits of
            // 2500, 5000, 10000 and 20000 ms, and no wait follows the fifth attempt.
            var sleepTimeMs = 2000 + random.nextInt(1000).toLong() // Start with 2-3 s timeout.
            val maxAttempts = 5
            for (i in 1..maxAttempts) {
                AppLogger.callLogger.logInfo(TAG + "/register: ", "Attempt #$i")
                // Rechecked on each attempt because the user can log out during the backoff
                // sleeps.
                if (prefs.getString("current_user_id", null).isNullOrEmpty()) {
                    AppLogger.callLogger.logErrorMessage(TAG + "/register: ", "User logged out on attempt $i")
                    break
                }

                val call = RetrofitSingleton.getRetrofitNotJsonApi()
                    .create(DeviceRegistrationAPI::class.java)
                    .register(DomainManager.getAPIDomainV4(context) + "users/devices/",
                        APIDeviceRegistrationWrapper().apply {
                            this.device.token = token
                        })
                try {
                    val response = call.execute()
                    AppLogger.callLogger.logInfo(TAG + "/register: ", "onResponse status code:", response.code())
                    when {
                        response.isSuccessful -> {
                            // A missing body or invalid JSON yields null, which leaves both ids
                            // null below.
                            val json = try {
                                response.body()?.string()
                                    ?.let { body -> JSONObject(body).optJSONObject("data") }
                            } catch (e: JSONException) {
                                null
                            }
                            // Empty strings from optString become null, and putString with null
                            // removes the key, so a response without ids clears any stored ones.
                            val legacyDeviceId = json?.optString("id").takeUnless(String?::isNullOrEmpty)
                            val graphqlId = json?.optJSONObject("attributes")
                                ?.optString("graphql_id")
                                .takeUnless(String?::isNullOrEmpty)

                            AppLogger.callLogger.logInfo(
                                "${TAG}/register: ",
                                "success, legacy device id=$legacyDeviceId graphql_id=$graphqlId"
                            )

                            prefs
                                .edit()
                                .remove("register_token_on_server")
                                .putString("register_device_id_on_server", legacyDeviceId)
                                .putString("register_device_graphql_id_on_server", graphqlId)
                                .putString("locale_tag", Locale.getDefault().toLanguageTag())
                                .apply()
                            break
                        }
                        // A 401 ends the loop at once instead of retrying, since further attempts
                        // would fail the same way.
                        response.code() == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            AppLogger.callLogger.logErrorMessage(TAG + "/register: ", "Failed to register, wrong password, logout the user")
                            break
                        }
                        else -> {
                            AppLogger.callLogger.logErrorMessage(TAG + "/register: ", "Failed  ${ResponseUtils.getErrorBodyString(response)}")
                            // Thrown so the IOException handler below treats any other HTTP error
                            // like a network failure and the loop retries.
                            throw IOException("Cannot register a new token")
                        }
                    }
                } catch (e: IOException) {
                    AppLogger.callLogger.logErrorMessage(TAG + "/register: ", "Failed to register on attempt $i", e.stackTrace)
                } catch (e: RuntimeException) {
                    AppLogger.callLogger.logErrorMessage(TAG + "/register: ", "Failed to register on attempt $i", e)
                }

                // Exits before sleeping so the final failure does not wait a backoff period for
                // nothing.
                if (i == maxAttempts) {
                    // Last attempt failed.
                    break
                }

                try {
                    // Wait with exponentially backoff before attempting to register again.
                    AppLogger.callLogger.logInfo(TAG + "/register: ", "Sleeping for $sleepTimeMs ms before retry")
                    Thread.sleep(sleepTimeMs)
                } catch (ie: InterruptedException) {
                    // Abort and restore the interrupt flag.
                    AppLogger.callLogger.logErrorMessage(TAG + "/register: ", "Thread interrupted: abort remaining retries!")
                    // Re-setting the interrupt flag lets callers higher up the stack still see the
                    // interruption.
                    Thread.currentThread().interrupt()
                    break
                }

                // increase the sleep time for the next retries.
                sleepTimeMs *= 2
            }
            // Reached after every break and after loop exhaustion, so a later call with the same
            // token can register again.
            pendingToken = null
        }
    }
}
