/*
 * Turns an incoming push payload, a map of strings, into a notification item passed to
 * itemResolvedListener, and also bumps activity counters, sends in-app broadcasts and logs a
 * push-received analytics event. resolve reads notification_type from the JSON held in
 * "custom_data", stops if the user is not logged in, maps unit_id to the prefixed form, then
 * dispatches on the type. Most branches hand their item over at once, but door release fetches the
 * door over Retrofit and downloads its image first, so its item arrives later from a callback.
 * With no listener set, items are dropped while counters, broadcasts and analytics still run.
 */
package com.elnorel.elnorel.core.notification.resolver

import activity.ActivityNotificationsCounter
import analytics.PushReceiveAnalytics
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.item.DeliveryPickupPinNotification
import com.elnorel.elnorel.core.notification.item.DoorReleaseNotification
import com.elnorel.elnorel.core.notification.item.MaintenanceAiNotification
import com.elnorel.elnorel.core.notification.item.MessageNotification
import com.elnorel.elnorel.core.notification.item.PeltaLinNotification
import com.elnorel.elnorel.data.retrofit_api.DoorApi
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences
import com.elnorel.elnorel.model.dto.CallDetails
import com.elnorel.elnorel.model.dto.CallProvider
import com.elnorel.elnorel.model.dto.CallStatus
import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.SourceType
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import app.auth.config.SharedPreferencesUtil2
import image.ResultCallback
import logging3.AppLogger
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.support.Logger2
import notification.CallStatusHandler
import notification.ItemResolvedListener
import notification.NotificationItemResolver

@Keep
class NotificationItemResolverImpl(
    private val context: Context,
    private val callStatusHandler: CallStatusHandler,
    private val bitmapDownloader: ResultCallback,
    private val logPushNotificationReceivedUseCase: PushReceiveAnalytics,
    private val localBroadcastManager: LocalBroadcastManager,
    private val activityNotificationsCounter: ActivityNotificationsCounter
): NotificationItemResolver {

    /**
     * Receives every resolved item; when null, the branches still update counters and send
     * broadcasts, but their items go nowhere.
     */
    override var itemResolvedListener: ItemResolvedListener? = null

    override fun resolve(data: Map<String, String>) {
        // A payload without custom_data is parsed as an empty JSON object, so its type falls back
        // to CALL below.
        val customData = if (data.containsKey("custom_data")) data["custom_data"].toString() else "{}"
        AppLogger.networkLogger.logDebug(TAG, "Custom data: $customData")

        val jsonCustomData = JSONObject(customData)
        // optString returns the CALL default when notification_type is absent, so such a payload
        // is handled as a call.
        val notificationType = try {
            jsonCustomData.optString("notification_type", CALL)
        } catch (e: JSONException) {
            Logger2.error(TAG, "cannot parse JSON $customData, ", e)
            CALL
        }
        AppLogger.networkLogger.logDebug(TAG, "Notification type: $notificationType")
        val appContext = ElnoRelApplication.getInstance().applicationContext

        // A logged-out user aborts the whole resolve with a NullPointerException before any item,
        // counter or analytics event; the caller must expect it.
        if (!SharedPreferencesUtil2.getDefaultPreferences(appContext).getBoolean("loggedin", false)) {
            Logger2.info(TAG, "user is logOut")
            throw NullPointerException("User is null")
        }
        val title = data["title"]
        val message = data["message"]
        // For example, unit_id "42" with a TEST account becomes "stg-unit-42"; a missing unit_id
        // stays null.
        val unitId = data["unit_id"]?.let(::legacyToGqlUnitId)

        when (notificationType) {
            TEXT_MESSAGE,
            AUDIO_MESSAGE -> {
                // All three values are required; if any is missing nothing is shown or counted,
                // though analytics are still logged at the end.
                if (message != null && title != null && unitId != null) {
                    itemResolvedListener?.onItemResolved(MessageNotification(title, message, unitId))
                    activityNotificationsCounter.incrementMessage(unitId)
                    sendBroadcast("action_new_message")
                }
            }

            VISITOR_LOG -> {
                if (title != null && message != null) {
                    // unitId may be null here and is passed on unchanged to both the counter and
                    // the item.
                    activityNotificationsCounter.incrementPeltaLin(unitId)
                    itemResolvedListener?.onItemResolved(
                        PeltaLinNotification(title = title, message = message, unitId = unitId)
                    )
                }
            }

            DELIVERY_PICKUP_PIN -> {
                // The title always comes from string resources; a missing message becomes an empty
                // string, and this type updates no counter and sends no broadcast.
                val notificationTitle = context.getString(R.string.notification_manager_you_have_a_deliver)
                val notificationMsg = message.orEmpty()
                itemResolvedListener?.onItemResolved(DeliveryPickupPinNotification(notificationTitle, notificationMsg))
            }

            CALL -> {
                try {
                    // toCallDetails throws NullPointerException when guid is missing; the catch
                    // also covers any NullPointerException from handleCall, and its return skips
                    // the analytics call below.
                    val callDetails = data.toCallDetails()
                    callStatusHandler.handleCall(itemResolvedListener, callDetails, title, message, unitId)
                    sendCallStatusUpdatedBroadcast(callDetails)
                } catch (ex: NullPointerException) {
                    Logger2.error(TAG, "Can't parse remote message with call info to CallDetails", ex)
                    return
                }
            }

            MAINTENANCE_AI -> {
                // optString yields an empty string when "url" is absent, which selects the
                // base-URL case below.
                val url = jsonCustomData.optString("url").orEmpty()
                AppLogger.networkLogger.logDebug(
                    TAG,
                    "Maintenance AI push received: url=$url, title=$title",
                    "message=$message",
                )
                if (title != null && message != null) {
                    if (url.isNotEmpty()) {
                        AppLogger.networkLogger.logDebug(TAG, "Maintenance AI push: showing notification, url will be appended to base")
                    } else {
                        AppLogger.networkLogger.logDebug(TAG, "Maintenance AI push: showing notification, opening base URL")
                    }
                    itemResolvedListener?.onItemResolved(
                        MaintenanceAiNotification(title = title, message = message, url = url)
                    )
                } else {
                    AppLogger.networkLogger.logWarningMessage(TAG, "Maintenance AI push: skipped (missing title or message)")
                }
            }

            // The counter and broadcast happen right away, while the item itself only reaches the
            // listener after the network call and image download finish.
            DOOR_RELEASE -> {
                if (title != null && message != null) {
                    handleDoorRelease(title, message, jsonCustomData, customData, unitId)
                    activityNotificationsCounter.incrementDoorRelease(unitId)
                    sendBroadcast("action_new_door_release")
                }
            }
        }
        // Runs for every type that gets this far, including types that match no branch, with
        // provider possibly null.
        logPushNotificationReceivedUseCase.logPushReceived(notificationType, data["provider"])
    }

    private fun handleDoorRelease(title: String, message: String, jsonCustomData: JSONObject, customData: String, unitId: String?) {
        // A missing notification_id falls back to -1, which is then rejected; the caller has
        // already been told nothing, so its counter and broadcast still happen.
        val idId = try {
            jsonCustomData.optLong("notification_id", -1)
        } catch (e: JSONException) {
            Logger2.error(TAG, "cannot parse JSON $customData, ", e)
            return
        }
        if (idId == -1L) {
            Logger2.error(TAG, "cannot get notification_id $customData")
            return
        }

        val doorApi = RetrofitSingleton.getRetrofit().create(
            DoorApi::class.java
        )
        // enqueue is asynchronous; onFailure only logs, so a failed request produces no item at
        // all.
        doorApi.get(idId).enqueue(
            object : Callback<Door> {
                override fun onFailure(call: Call<Door>, t: Throwable) {
                    Logger2.error(TAG, "onFailure", t)
                }

                override fun onResponse(call: Call<Door>, response: Response<Door>) {
                    Logger2.info(TAG, "onResponse " + response.code())
                    // An unsuccessful response has no body, so the image URL passed on is null;
                    // the item is still built from whatever bitmap the downloader's callback
                    // supplies, possibly null.
                    val door = response.body()
                    val imageUrl = door?.imageMediumUrl
                    bitmapDownloader.present(imageUrl) { bitmap: Bitmap? ->
                        notifyDoorRelease(
                            message,
                            title,
                            bitmap,
                            unitId,
                        )
                    }
                }
            }
        )
    }

    /**
     * The prefix depends on the stored account type; any type not listed, production included,
     * maps to "prod".
     */
    private fun legacyToGqlUnitId(legacyUnitId: String): String {
        val accountType = AppAccountPreferences.getAccountType(context)
        val id = when (accountType) {
            AccountType.SANDBOX -> "sndbx"
            AccountType.TEST -> "stg"
            AccountType.CUSTOM -> "ra"
            else -> "prod"
        }
        return "$id-unit-$legacyUnitId"
    }

    private fun notifyDoorRelease(message: String, title: String, icon: Bitmap?, unitId: String?) {
        itemResolvedListener?.onItemResolved(
            DoorReleaseNotification(title = title, message = message, image = icon, unitId = unitId)
        )
    }

    /**
     * The intent carries only an action and goes through LocalBroadcastManager, so it is delivered
     * only to receivers registered in this app process.
     */
    private fun sendBroadcast(action: String) {
        val intent = Intent()
        intent.action = action
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Receivers read the full CallDetails from the "call_details" extra.
     */
    private fun sendCallStatusUpdatedBroadcast(callDetails: CallDetails) {
        val intent = Intent()
        intent.action = "action_call_status_changed"
        intent.putExtra("call_details", callDetails)
        Logger2.debug(TAG, "Send call status updated broadcast. Call details $callDetails")
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Only guid is mandatory; tenant_id defaults to empty, call_status to UNKNOWN's value and
     * source_id to 0, though a non-numeric source_id throws NumberFormatException from toInt.
     * press_to_unlock_disabled is true only for the text "true", ignoring case; a missing value
     * gives false.
     */
    private fun Map<String, String>.toCallDetails() = CallDetails(
        guid = this["guid"] ?: throw NullPointerException("FCM has no call guid"),
        tenantId = this["tenant_id"].orEmpty(),
        status = CallStatus.parse(this["call_status"] ?: CallStatus.UNKNOWN.value),
        imageUrl = this["image_url"],
        provider = CallProvider.parse(this["provider"]),
        providerToken = this["provider_token"],
        sourceId = this["source_id"]?.toInt() ?: 0,
        sourceType = SourceType.parse(this["source_type"]),
        sourceName = this["source_name"],
        isPressToUnlockDisabled = this["press_to_unlock_disabled"].toBoolean()
    )

    /**
     * The type constants are compared against the notification_type string from custom_data, which
     * resolve also sends unchanged to analytics.
     */
    companion object {
        private const val DOOR_RELEASE = "door_release"
        private const val VISITOR_LOG = "visitor_log"
        private const val TEXT_MESSAGE = "text_message"
        private const val AUDIO_MESSAGE = "audio_message"
        private const val CALL = "call"
        private const val DELIVERY_PICKUP_PIN = "delivery_pickup_pin"
        private const val MAINTENANCE_AI = "maintenance_ai"

        private const val TAG = "NotificationItemResolver"
    }
}
