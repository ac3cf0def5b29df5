/*
 * Turns a push payload map into app actions, choosing the path from "notification_type" inside the
 * JSON string under "custom_data", which falls back to a call when that key or custom_data itself
 * is missing. A door release fetches the door via APIDoor, downloads its medium image and hands a
 * DoorOpenedNotification to the listener. A text or audio message goes to the listener at once. A
 * call is parsed into CallDetails, passed to CallStatusHandler and broadcast locally. Handled door
 * releases and messages also bump a counter and send a local broadcast, and analytics tracking
 * follows every path except a failed call parse.
 */
package com.elnorel.elnorel.notification.resolver

import android.content.Intent
import android.graphics.Bitmap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elnorel.elnorel.api.APIDoor
import com.elnorel.elnorel.api.CallDetails
import com.elnorel.elnorel.api.CallProvider
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.SourceType
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.notification.item.DoorOpenedNotification
import com.elnorel.elnorel.notification.item.MessageNotification
import logging3.AppLogger
import bitmap.BitmapDownloader
import analytics.NotificationAnalyticsManager
import counter.ActivityNotificationsCounter
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationItemResolverImpl(private val callStatusHandler: CallStatusHandler,
                                   private val apiDoor: APIDoor,
                                   private val bitmapDownloader: BitmapDownloader,
                                   private val notificationAnalyticsManager: NotificationAnalyticsManager,
                                   private val localBroadcastManager: LocalBroadcastManager,
                                   private val activityNotificationsCounter: ActivityNotificationsCounter
) : NotificationItemResolver {
    companion object {
        private const val TAG = "NotificationItemResolver"
        private const val NOTIFICATION_TYPE_CALL = "call"
        private const val NOTIFICATION_TYPE_TEXT_MESSAGE = "text_message"
        private const val NOTIFICATION_TYPE_AUDIO_MESSAGE = "audio_message"
        private const val NOTIFICATION_TYPE_DOOR_RELEASE = "door_release"
    }
    /**
     * Read through getListener() at each delivery, including inside the asynchronous door
     * callback, so whichever listener is set when the response arrives gets the notification; when
     * null, notifications are dropped without a log.
     */
    private var listener: NotificationListener? = null

    override fun setListener(listener: NotificationListener?) {
        this.listener = listener
    }

    fun getListener(): NotificationListener? = listener

    /**
     * Requires a logged-in User.user and throws NullPointerException otherwise, but only after
     * custom_data has been parsed, so invalid JSON there fails first from the JSONObject
     * constructor. Example: a map with "guid" and no "custom_data" parses "{}", takes the call
     * path and is tracked as "call".
     */
    override fun resolve(data: Map<String, String>) {
        val customData = if (data.containsKey("custom_data")) data["custom_data"].toString() else "{}"
        val json = JSONObject(customData)
        val notificationType: String = try {
            json.optString("notification_type", NOTIFICATION_TYPE_CALL)
        } catch (e: JSONException) {
            AppLogger.error(TAG, "cannot parse JSON $customData, ", e)
            NOTIFICATION_TYPE_CALL
        }
        if (User.user == null) {
            AppLogger.info(TAG, "user is logOut")
            throw NullPointerException("User is null")
        }
        val title = data["title"]
        val message = data["message"]
        // A type matching no branch, or a door release or message missing a required field, does
        // nothing here but is still tracked below.
        when (notificationType) {
            NOTIFICATION_TYPE_DOOR_RELEASE -> if (title != null && message != null) {
                handleDoorRelease(title, message, json, customData)
                // Counted and broadcast right away, before the door request finishes, and even
                // when handleDoorRelease returns early for a missing notification_id.
                activityNotificationsCounter.incrementDoorReleases()
                sendBroadcastAction("action_new_door_release")
            }
            NOTIFICATION_TYPE_TEXT_MESSAGE, NOTIFICATION_TYPE_AUDIO_MESSAGE -> {
                val unitId = data["unit_id"]
                if (message != null && title != null && unitId != null) {
                    getListener()?.onNotification(MessageNotification(title, message, unitId))
                    activityNotificationsCounter.incrementMessages()
                    sendBroadcastAction("action_new_message")
                }
            }
            // The catch covers the handler and the broadcast as well as parsing, so a
            // NullPointerException from any of them skips tracking.
            NOTIFICATION_TYPE_CALL -> try {
                val callDetails = parseCallDetails(data)
                callStatusHandler.handle(getListener(), callDetails, title, message)

                sendCallStatusBroadcast(callDetails)
            } catch (e: NullPointerException) {
                AppLogger.error(TAG, "Can't parse remote message with call info to CallDetails", e)
                // A call payload that cannot be parsed is not tracked
                return
            }
        }

        notificationAnalyticsManager.track(notificationType, data["provider"])
    }

    /**
     * Uses -1 as the marker for a missing "notification_id". Example: custom_data
     * {"notification_type":"door_release"} gives -1, logs an error and sends no request.
     */
    private fun handleDoorRelease(title: String, message: String, json: JSONObject, customData: String) {
        val notificationId: Long
        try {
            notificationId = json.optLong("notification_id", -1)
        } catch (e: JSONException) {
            AppLogger.error(TAG, "cannot parse JSON $customData, ", e)
            return
        }
        if (notificationId == -1L) {
            AppLogger.error(TAG, "cannot get notification_id $customData")
            return
        }
        // Runs asynchronously, so title and message are captured for the later callback and
        // resolve() returns before any DoorOpenedNotification exists.
        apiDoor.get(notificationId).enqueue(object : Callback<Door> {
            override fun onResponse(call: Call<Door>, response: Response<Door>) {
                AppLogger.info(TAG, "onResponse " + response.code())
                val door = response.body()
                // A response without a body, such as an error status, still requests a download,
                // with a null URL.
                val largeIconUrl = if (door != null) door.imageMediumUrl else null
                bitmapDownloader.download(largeIconUrl) { largeImageBitmap: Bitmap? ->
                    getListener()?.onNotification(
                        DoorOpenedNotification(title = title, message = message, largeIconBitmap = largeImageBitmap))
                }
            }

            // Failure is only logged; the listener receives nothing for this door release.
            override fun onFailure(call: Call<Door>, t: Throwable) {
                AppLogger.error(TAG, "onFailure", t)
            }
        })
    }

    /**
     * Sends an Intent with only an action and no extras, so receivers learn that something arrived
     * but get no payload.
     */
    private fun sendBroadcastAction(actionName: String) {
        val sendIntent = Intent()
        sendIntent.action = actionName
        localBroadcastManager.sendBroadcast(sendIntent)
    }

    /**
     * Unlike the other broadcasts, this one carries the whole CallDetails under "call_details".
     */
    private fun sendCallStatusBroadcast(callDetails: CallDetails) {
        val sendIntent = Intent()
        sendIntent.action = "action_call_status_changed"
        sendIntent.putExtra("call_details", callDetails)
        localBroadcastManager.sendBroadcast(sendIntent)
    }

    /**
     * Only "guid" is required. Status falls back to CallStatus.UNKNOWN's value before parsing, and
     * source_id to 0. Example: {"guid":"g1","source_id":"42"} gives id "g1", sourceId 42 and every
     * other optional field from its key or null.
     */
    @Throws(NullPointerException::class)
    private fun parseCallDetails(data: Map<String, String>): CallDetails {
        val guid = data["guid"] ?: throw NullPointerException("FCM has no call guid")
        val status = data["call_status"] ?: CallStatus.UNKNOWN.value

        return CallDetails(
            id = guid,
            status = CallStatus.parse(status),
            previewUrl = data["image_url"],
            provider = CallProvider.parse(data["provider"]),
            providerToken = data["provider_token"],
            sourceId = data["source_id"]?.toInt() ?: 0,
            sourceType = SourceType.parse(data["source_type"]),
            sourceName = data["source_name"]
        )
    }
}
