/*
 * Turns incoming Firebase push messages into call, door-release and message notifications, and
 * registers the device's push token with the backend. onMessageReceived reads the "custom_data"
 * JSON to pick a notification type, stops early on a critical update, a missing context or a
 * logged-out user, then dispatches per type, and most paths end in trackPushReceive sending a
 * "push_receive" analytics event. Door releases fetch the door by id through Retrofit, and
 * DoorImageCallback loads its image before notifying; missed calls load the panel image through
 * NotificationImageListener. onNewToken stores the token as pending and runs the blocking,
 * retrying registerToken on a background thread, which on success swaps that pending token for the
 * server device id that unregisterDevice later deletes.
 */
package com.elnorel.elnorel.fcm

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import com.elnorel.elnorel.ElnoRelApplication
import logging.Logger
import com.elnorel.elnorel.NotificationManager
import com.elnorel.elnorel.UpdateActivity
import com.elnorel.elnorel.api.APIDeviceRegistrationWrapper
import com.elnorel.elnorel.api.APIDoor
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.model.dto.DeviceRegistrationAPI
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.call.CallNotifier
import com.elnorel.elnorel.events.DoorReleaseEvent
import com.elnorel.elnorel.events.MessageEvent
import com.elnorel.elnorel.preferences.AccountPreferences
import com.elnorel.elnorel.sip.SipManager
import com.elnorel.elnorel.sip.SipManager.AppContextProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.graphics.Bitmap
import android.view.View
import java.io.IOException
import java.util.Locale
import java.util.Random
import kotlin.KotlinNullPointerException
import kotlin.concurrent.thread

class ListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val from = message.from
        val data = message.data
        Logger.info("FCM/onMsg:", "From: $from")
        Logger.info("FCM/onMsg:", "Data: $data")
        // Checked before any parsing, so while a critical update is pending no push is shown,
        // posted or tracked.
        if (UpdateActivity.isCriticalUpdate(this)) {
            Logger.error("FCM/onMsg:", "ignore, critical update")
            return
        }

        // A payload without "custom_data" parses as an empty object, so the type falls back to
        // "call" below; malformed JSON ends up the same way.
        val customDataJsonString = if (data.containsKey("custom_data")) "${data["custom_data"]}" else "{}"
        val dataObject = try { JSONObject(customDataJsonString) } catch (e: JSONException) { Logger.error("FCM/onMsg:", "cannot parse JSON $customDataJsonString, ", e); JSONObject() }

        val notificationType = try {
            dataObject.optString("notification_type", "call")
        } catch (e: JSONException) {
            Logger.error("FCM/onMsg:", "cannot parse JSON $customDataJsonString, ", e)
            "call"
        }

        // The context comes from the SIP provider, not from this service; without it the push is
        // still tracked, but with no network or call-type fields.
        val context: Context? = SipManager.AppContextProvider.getContext()
        if (context == null) {
            Logger.error("FCM/onMsg:", "no context found")
            trackPushReceive(null, notificationType)
            return
        }
        // A logged-out user gets nothing shown and nothing tracked.
        if (User.getUser() == null) {
            Logger.info("FCM/onMsg:", "user is logOut")
            return
        }
        when (notificationType) {
            "call" -> {
                // A missing "call_status" is parsed from UNKNOWN's own value rather than failing.
                val callStatus = CallStatus.parse(data["call_status"] ?: CallStatus.UNKNOWN.value)
                try {
                    // A missing guid skips only the incoming-call notification; the catch below
                    // swallows it, and the status handling and tracking after the try still run.
                    val callGuid = data["guid"] ?: throw KotlinNullPointerException("FCM has no call guid")
                    val sipEndPoint = data["panel_sip"]
                    val name = data["panel_name"]
                    val imageUrl = data["image_url"]
                    val title = data["title"]
                    val messageText = data["message"]
                    // A missing "panel_id" becomes -1.
                    val id: Long = data["panel_id"]?.toLong() ?: -1

                    CallNotifier.notifyIncomingCall(context, callGuid, callStatus, sipEndPoint, name, imageUrl, title, messageText, id)

                } catch (e: KotlinNullPointerException) {
                    Logger.error("FCM/onMsg:", "Error: " + e.message + ", fcm: " + data)
                    // The Crashlytics report carries only whether a guid was present, not the
                    // payload.
                    FirebaseCrashlytics.getInstance().recordException(Exception("Wrong FCM, has guid: " + data.containsKey("guid")))
                }

                // Only these three statuses produce a missed-call notification here, and only when
                // SIP is not on a call; every other status shows nothing in this block.
                when (callStatus) {
                    CallStatus.CONNECTING_SIP, CallStatus.CANCELED, CallStatus.TIMEOUT_ONLINE_SIGNAL -> {
                        val title: String = data["title"] ?: ""
                        val message: String = data["message"] ?: ""
                        val imageUrl: String = data["image_url"] ?: ""
                        Logger.info("FCM", "SipManager is on call " + AppContextProvider.isOnCall())
                        if (!AppContextProvider.isOnCall()) {
                            // The notification itself is posted later from the listener callbacks,
                            // with the bitmap on success or without an image on failure.
                            ImageLoader.getInstance().loadImage(imageUrl, NotificationImageListener(context, title, message))
                        }
                    }
                    else -> {
                    }
                }
                trackPushReceive(context, notificationType)
            }
            "door_release" -> {
                val title = data["title"]
                val messageText = data["message"]
                // -1 is the marker for a missing id and is rejected just below, so no request is
                // made.
                val notificationId: Long = try {
                    dataObject.optLong("notification_id", -1)
                } catch (e: JSONException) {
                    Logger.error("FCM/onMsg:", "cannot parse JSON $customDataJsonString, ", e)
                    return
                }

                if (notificationId == -1L) {
                    Logger.error("FCM/onMsg:", "cannot get notification_id $customDataJsonString")
                    return
                }

                val api = RetrofitSingleton.getRetrofit().create(APIDoor::class.java)
                val notificationCall = api.get(notificationId)
                // The request is asynchronous; the notification appears only once
                // DoorImageCallback gets a response.
                notificationCall.enqueue(DoorImageCallback(context, title, messageText))

                // Posted right away, before the door request completes, and independently of
                // whether it succeeds.
                EventBus.getDefault().post(DoorReleaseEvent())
                trackPushReceive(context, notificationType)
            }
            "text_message", "audio_message" -> {
                val message = data["message"]
                val title = data["title"]
                val unitId = data["unit_id"]
                // Without a message text neither the notification nor the event is sent, but the
                // push is still tracked.
                if (message != null) {
                    NotificationManager.showNewMessageNotification(context, title, message, unitId)
                    EventBus.getDefault().post(MessageEvent())
                }
                trackPushReceive(context, notificationType)
            }
            else -> {
                trackPushReceive(context, notificationType)
            }
        }
    }

    override fun onNewToken(refreshedToken: String) {
        Logger.info("FCM", "Refreshed token: $refreshedToken")
        // The token is kept as pending under REGISTER_TOKEN_ON_SERVER; registerToken removes it on
        // success or when no user is logged in.
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
            .edit()
            .putString(REGISTER_TOKEN_ON_SERVER, refreshedToken)
            .apply()
        // registration blocks while retrying, so it runs off the calling thread
        thread {
            registerToken(this, refreshedToken)
        }
    }

    /**
     * Shows the missed-call notification on both load success and load failure; a cancelled load
     * falls through to the base listener and shows nothing.
     */
    class NotificationImageListener constructor(
        private val context: Context,
        private val title: String?,
        private val messageText: String?,
    ) : SimpleImageLoadingListener() {
        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            Logger.info("FCM/http", "Loaded the image")
            NotificationManager.showMissedCallNotification(context, title, messageText, loadedImage)
        }

        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            Logger.error("FCM/http", "Cannot load the image: ", failReason)
            NotificationManager.showMissedCallNotification(context, title, messageText, null)
            super.onLoadingFailed(imageUri, view, failReason)
        }
    }

    /**
     * A network failure only logs, so no door notification appears in that case.
     */
    class DoorImageCallback constructor(
        private val context: Context,
        private val title: String?,
        private val messageText: String?,
    ) : Callback<Door> {
        override fun onFailure(call: Call<Door>, t: Throwable) {
            Logger.error("FCM/http", "onFailure", t)
        }

        override fun onResponse(call: Call<Door>, response: Response<Door>?) {
            Logger.info("FCM/http", "onResponse " + response?.code())

            // An unsuccessful response has no body, so it takes the same no-image path as a door
            // without a medium image URL.
            val door = response?.body()
            val imageUrl = door?.getImageMediumUrl()
            if (imageUrl == null) {
                NotificationManager.showDoorReleasedNotification(context, title, messageText, null)
                Logger.error("FCM/http", "onResponse, got no image")
            } else {
                ImageLoader.getInstance().loadImage(imageUrl, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        Logger.info("FCM/http", "Loaded the image")
                        NotificationManager.showDoorReleasedNotification(context, title, messageText, loadedImage)
                    }

                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        Logger.error("FCM/http", "Cannot load the image: ", failReason)
                        NotificationManager.showDoorReleasedNotification(context, title, messageText, null)
                        super.onLoadingFailed(imageUri, view, failReason)
                    }
                })
            }
        }
    }

    companion object {
        /**
         * REGISTER_TOKEN_ON_SERVER holds a token not yet confirmed by the server,
         * REGISTER_DEVICE_ID_ON_SERVER the id returned by a successful registration, and
         * LOCALE_TAG the default locale at that moment.
         */
        val REGISTER_TOKEN_ON_SERVER = "register_token_on_server"
        val REGISTER_DEVICE_ID_ON_SERVER = "register_device_id_on_server"
        const val LOCALE_TAG = "locale_tag"

        @Volatile
        var isRegistering: Boolean = false

        /**
         * Holds the token whose retry loop is running, so a second call with the same token
         * returns at once; it is cleared when the loop ends, letting a later call register the
         * same token again.
         */
        private var registrationToken: String? = null
        private val random = Random()

        /**
         * Network and call-type fields are added only when a context is given; the SIP,
         * app-manager and type fields are always sent.
         */
        private fun trackPushReceive(context: Context?, type: String) {
            val params = Bundle()
            if (context != null) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo

                //resolve network type
                val networkType: String = if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    // Any connected network other than mobile or Wi-Fi is reported as "none", the
                    // same as no connection.
                    when (activeNetworkInfo.type) {
                        ConnectivityManager.TYPE_MOBILE -> "cellular"
                        ConnectivityManager.TYPE_WIFI -> "wifi"
                        else -> "none"
                    }
                } else {
                    "none"
                }

                //resolve call type
                val callType = if (AccountPreferences.isMultipleDeviceEnabled(context)) "ma" else "regular"
                params.putString("network", networkType)
                params.putString("call_type", callType)
            }
            params.putString("sip", if (AppContextProvider.isSipConnected()) "on" else "off")
            params.putString("app_manager", if (AppContextProvider.isAppManagerOn()) "on" else "off")
            params.putString("type", type)
            ElnoRelApplication.getTracker().track("push_receive", params)
        }

        /**
         * Only logs the outcome; a failed delete is not retried.
         */
        class DeviceRemoveCallback : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Logger.error("FCM/remove:", "onFailure: ", t)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                Logger.info("FCM/remove:", "onResponse code: " + response.code())
                if (!response.isSuccessful) {
                    Logger.error("FCM/remove:", "Failed  " + Utils.getConvertedError(response))
                }
            }
        }

        /**
         * The stored id is removed before the request is sent, so if the delete fails it cannot be
         * retried from the stored value.
         */
        fun unregisterDevice(context: Context) {
            val preference = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            val deviceId = preference.getString(REGISTER_DEVICE_ID_ON_SERVER, null)
            if (deviceId.isNullOrBlank()) {
                Logger.error("FCM/remove:", "Device ID is null or blank")
                return
            }
            preference.edit().remove(REGISTER_DEVICE_ID_ON_SERVER).apply()
            val api: DeviceRegistrationAPI =
                RetrofitSingleton.getRetrofitNotJsonApi().create(DeviceRegistrationAPI::class.java)
            // For example, device id "42" gives the v4 API domain followed by
            // "/users/devices/42/".
            val deleteUrl = DomainManager.getAPIDomainV4(context) + "/users/devices/" + deviceId + "/"
            val callback = api.remove(deleteUrl)
            callback.enqueue(DeviceRemoveCallback())
        }

        /**
         * Blocks on execute() and Thread.sleep, so callers must not run it on the main thread;
         * onNewToken starts it in its own thread.
         */
        fun registerToken(context: Context, token: String?) {
            if (token == null) {
                Logger.error("FCM/register: ", "fail, the token is null")
                return
            }
            if (registrationToken == token) {
                Logger.info("FCM/register: ", "ignore attend, already has been started")
                return
            }
            val preference = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            // With no user, the pending token is dropped so it is not kept waiting for a later
            // registration.
            if (User.getUser() == null) {
                Logger.error("FCM/register: ", "fail, void user")
                preference.edit().remove(REGISTER_TOKEN_ON_SERVER).apply()
                return
            }

            Logger.info("FCM/register: ", "token = $token")

            // Mark this token as being registered
            registrationToken = token

            // Then register the device associated with the token
            var attempts = 5
            // The starting delay is a random 2000–2999 ms and doubles after each failed attempt;
            // starting at 2500 gives sleeps of 2500, 5000, 10000 and 20000 ms, four sleeps at most
            // between five attempts.
            var delay: Long = (2000 + random.nextInt(1000)).toLong() // initial delay ~2000ms
            while (attempts > 0) {
                // 6 - attempts turns the countdown into a 1-based attempt number: attempts 5 gives
                // #1 and attempts 1 gives #5.
                Logger.info("FCM/register: ", "Attempt #${6 - attempts}")
                // Checked on every attempt, so a logout during a back-off sleep stops the
                // remaining retries.
                if (User.getUser() == null) {
                    Logger.error("FCM/register: ", "User logged out on attempt ${6 - attempts}")
                    break
                }
                val api: DeviceRegistrationAPI =
                    RetrofitSingleton.getRetrofitNotJsonApi().create(DeviceRegistrationAPI::class.java)
                val wrapper = APIDeviceRegistrationWrapper()
                wrapper.device.setToken(token)
                val callback: Call<ResponseBody> = api.register(DomainManager.getAPIDomainV4(context) + "/users/devices/", wrapper)
                try {
                    val response = callback.execute()
                    Logger.info("FCM/register: ", "onResponse status code:", response.code(), ", body: " + response.body())
                    if (response.isSuccessful()) {
                        // The body stream is read exactly once here; the text is reused for
                        // parsing and logging.
                        val body = if (response.body() != null) response.body()!!.string() else null
                        var deviceId: String? = null
                        if (body != null) {
                            try {
                                val jsonObject = JSONObject(body)
                                // The id is read from the nested "data" object; on a parse error
                                // null is stored, so unregisterDevice later finds no id and skips
                                // the delete.
                                deviceId = jsonObject.getJSONObject("data").getString("id")
                            } catch (e: JSONException) {
                                // deviceId stays null
                            }
                        }
                        Logger.info("FCM/register: ", "success, device id is " + deviceId + " and body: " + body)

                        preference.edit()
                            .remove(REGISTER_TOKEN_ON_SERVER)
                            .putString(REGISTER_DEVICE_ID_ON_SERVER, deviceId)
                            .putString(LOCALE_TAG, Locale.getDefault().toLanguageTag())
                            .apply()
                        break
                    } else if (response.code() == 401) {
                        Logger.error("FCM/register: ", "Failed to register, wrong password, logout the user")
                        AppContextProvider.logout(context)
                        break
                    }
                    Logger.error("FCM/register: ", "Failed  " + Utils.getConvertedError(response))
                    // Any other error status is turned into an IOException so it shares the
                    // logging and retry path with network errors.
                    throw IOException("Cannot register a new token")
                } catch (e: IOException) {
                    Logger.error("FCM/register: ", "Failed to register on attempt " + (6 - attempts), e.stackTrace)
                } catch (e: RuntimeException) {
                    Logger.error("FCM/register: ", "Failed to register on attempt " + (6 - attempts), e)
                }
                // After the last attempt the loop ends without a final sleep.
                attempts--
                if (attempts == 0) {
                    break
                }
                try {
                    Logger.info("FCM/register: ", "Sleeping for $delay ms before retry")
                    Thread.sleep(delay)
                } catch (e: InterruptedException) {
                    Logger.error("FCM/register: ", "Thread interrupted: abort remaining retries!")
                    // Restores the interrupt flag that the InterruptedException cleared, so code
                    // later on this thread can still see it.
                    Thread.currentThread().interrupt()
                    break
                }
                delay *= 2 // exponential back-off
            }
            // Reached on every exit from the loop, including success, logout and interruption; the
            // early returns above never set the field.
            registrationToken = null
        }
    }
}
