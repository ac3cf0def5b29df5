/*
 * Turns call status updates into notification changes, and handleCall routes each update by
 * whether its guid is already tracked. An INITIALIZING call for an unknown guid wakes the device,
 * may vibrate, asks the server for the call state, and posts an IncomingCallNotification that it
 * stores in activeCallsNotifications. Later updates for that guid act on the stored notification,
 * which is replaced by a door-release or missed-call item or removed. Images arrive through
 * bitmapDownloader callbacks, so the final posts and map removals happen inside those callbacks.
 */
package com.elnorel.elnorel.core.notification.resolver

import android.content.Context
import android.graphics.Bitmap
import android.os.PowerManager
import androidx.annotation.Keep
import com.elnorel.elnorel.core.notification.item.DoorReleaseNotification
import com.elnorel.elnorel.core.notification.item.IncomingCallNotification
import com.elnorel.elnorel.core.notification.item.ServerNotification
import com.elnorel.elnorel.data.retrofit_api.CallsApi
import com.elnorel.elnorel.feature.legacy.NotificationManager
import com.elnorel.elnorel.model.dto.CallDetails
import com.elnorel.elnorel.model.dto.CallState
import com.elnorel.elnorel.model.dto.CallStatus
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import app.support.Checkable
import app.support.Refreshable
import image.ResultCallback
import activity.ActivityNotificationsCounter
import app.cyverio.CallFeatureFlags
import logging3.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import notification.CallStatusHandler
import notification.ItemResolvedListener
import app.auth.config.SharedPreferencesUtil2

@Keep
class CallStatusHandlerImpl(
    private val context: Context,
    private val bitmapDownloader: ResultCallback,
    private val vibrationManager: Refreshable,
    private val telephonyManager: Checkable,
    private val activityNotificationsCounter: ActivityNotificationsCounter
) : CallStatusHandler {
    /**
     * Ringing calls keyed by call guid; an entry is added only in handleNewCall and removed after
     * a door release, or after a missed call when the device is not flagged as one of multiple
     * devices.
     */
    private val activeCallsNotifications: MutableMap<String, IncomingCallNotification> = LinkedHashMap()

    /**
     * Statuses outside the two branches below, such as a repeated INITIALIZING, leave the ringing
     * notification unchanged.
     */
    private fun handleActiveCall(itemResolvedListener: ItemResolvedListener?, callDetails: CallDetails, title: String?, message: String?) {
        val activeCallNotification = activeCallsNotifications[callDetails.guid]
        if (activeCallNotification == null) {
            return
        }
        AppLogger.callLogger.logDebug("CallStatusHandler", "handleActiveCall(): activeNotificationId: " + activeCallNotification.id + ", callDetails: " + callDetails)
        when (callDetails.status) {
            CallStatus.CONNECTING_SIP, CallStatus.CANCELED, CallStatus.REJECTED, CallStatus.TIMEOUT_ONLINE_SIGNAL -> {
                // The call rings no more: its alarm goes (it would take away the missed call, which has this id).
                NotificationManager.cancelAlarms(context, callDetails.guid)
                // With SIP calling enabled the ringing notification is only withdrawn; otherwise a
                // missed-call item that reuses its id replaces it.
                if (CallFeatureFlags.isSipCallEnabled()) {
                    itemResolvedListener?.onItemRemoved(activeCallNotification.id)
                } else {
                    handleMissedCall(itemResolvedListener, activeCallNotification, callDetails, title, message)
                }
            }
            CallStatus.OPEN_DOOR -> {
                NotificationManager.cancelAlarms(context, callDetails.guid)
                // The removal, the new post, the map cleanup and the counter update all wait for
                // the image callback; the door-release item falls back to the ringing title and to
                // "Door opened".
                bitmapDownloader.present(callDetails.imageUrl) { bitmap: Bitmap? ->
                    val doorReleaseNotification = DoorReleaseNotification(
                        title = title ?: activeCallNotification.title().orEmpty(),
                        message = message ?: "Door opened",
                        image = bitmap,
                        unitId = activeCallNotification.unitId
                    )
                    itemResolvedListener?.onItemRemoved(activeCallNotification.id)
                    itemResolvedListener?.onItemResolved(doorReleaseNotification)
                    activeCallsNotifications.remove(callDetails.guid)
                    activityNotificationsCounter.onDoorOpened(activeCallNotification.unitId)
                }
            }
            else -> {}
        }
    }

    /**
     * Builds the missed call as a ServerNotification with the ringing notification's id, so the
     * listener receives it under the same id; the title and message fall back to the ringing title
     * and "missed call".
     */
    private fun handleMissedCall(itemResolvedListener: ItemResolvedListener?, activeCallNotification: IncomingCallNotification, callDetails: CallDetails, title: String?,message: String?) {
        AppLogger.callLogger.logDebug("CallStatusHandler", "handleMissedCall(): id:" + activeCallNotification.id + ", callDetails: " + callDetails)
        bitmapDownloader.present(callDetails.imageUrl) { bitmap: Bitmap? ->
            val serverNotification = ServerNotification(
                id = activeCallNotification.id,
                title = title ?: activeCallNotification.title().orEmpty(),
                message = message ?: "missed call",
                image = bitmap,
                unitId = activeCallNotification.unitId
            )
            itemResolvedListener?.onItemResolved(serverNotification)
            // On multiple devices the entry stays, so later statuses for the same guid, such as
            // OPEN_DOOR, still reach handleActiveCall.
            if (!SharedPreferencesUtil2.isMultipleDevice(context)){
                activeCallsNotifications.remove(callDetails.guid)
            }

            activityNotificationsCounter.onMissedCall(activeCallNotification.unitId)
        }
    }

    private fun handleNewCall(itemResolvedListener: ItemResolvedListener?, callDetails: CallDetails, message: String?, unitId: String?) {
        AppLogger.callLogger.logDebug("CallStatusHandler", "handleNewCall(): callDetails: " + callDetails)

        // Only INITIALIZING creates a notification; any other status for an untracked guid is
        // logged and dropped.
        if (callDetails.status != CallStatus.INITIALIZING) {
            AppLogger.callLogger.logDebug("CallStatusHandler", "handleNewCall(): Call status isn't initializing, it should be active call")
            AppLogger.callLogger.logDebug("CallStatusHandler", "Active calls: $activeCallsNotifications")
            return
        }

        val incomingCallNotification = IncomingCallNotification(
            context = context,
            callDetails = callDetails,
            message = message,
            unitId = unitId
        )

        // The call is posted and tracked before its image is fetched, so the ringing notification
        // does not wait for the download.
        itemResolvedListener?.onItemResolved(incomingCallNotification)
        activeCallsNotifications[callDetails.guid] = incomingCallNotification

        bitmapDownloader.present(callDetails.imageUrl) { bitmap: Bitmap? ->
            if (bitmap == null) {return@present Unit}
            incomingCallNotification.image = bitmap

            // When call sound is on and this call's id is the suppressed one, the image is stored
            // on the item, but the item is not posted again.
            if (CallFeatureFlags.isCallSoundEnabled() && CallFeatureFlags.getSuppressedCallId() == incomingCallNotification.id) {
                return@present Unit
            }

            itemResolvedListener?.onItemResolved(incomingCallNotification)
        }
    }

    private fun isActive(callGuid: String) = activeCallsNotifications.containsKey(callGuid)

    /**
     * Enqueues a call-state request; its callback stores the server's multiple-device flag and, if
     * the tracked call's notification type differs, updates it in place and reposts the item.
     * Failures are only logged.
     */
    private fun updateIsMultipleDevice(callGuid: String, callStatusListener: ItemResolvedListener?) {
        RetrofitSingleton.getRetrofit().create(CallsApi::class.java)
            .getCallSate(callGuid)
            .enqueue(object : Callback<CallState> {
                override fun onResponse(apiCall: Call<CallState>, response: Response<CallState>) {
                    AppLogger.callLogger.logDebug("CallStatusHandler", "getCallState response: " + response.body())
                    if (!response.isSuccessful || response.body() == null) {
                        AppLogger.callLogger.logDebug("CallStatusHandler", "getCallState: unsuccessful")
                        return
                    }
                    val callStatus: CallState = response.body()!!
                    if (SharedPreferencesUtil2.isMultipleDevice(context) != callStatus.multipleDevices) {
                        SharedPreferencesUtil2.setMultipleDevice(context, callStatus.multipleDevices)
                    }
                    // The flag above is saved even when the response has no details or
                    // notification type, and in that case the callback stops here.
                    val notificationType = response.body()?.details?.notificationType ?: return
                    activeCallsNotifications[callGuid]?.let {
                        if (it.callDetails.notificationType != notificationType) {
                            AppLogger.callLogger.logInfo("CallStatusHandler", "updateIsMultipleDevice notificationType: ${notificationType.value}")
                            it.callDetails.notificationType = notificationType
                            callStatusListener?.onItemResolved(it)
                        }
                    }
                }

                override fun onFailure(call: Call<CallState>, t: Throwable) {
                    AppLogger.callLogger.logErrorMessage("CallStatusHandler", "Recheck call state: onFailure: ", t)
                }
            })
    }

    private fun vibrateIfOnCall() {
        // Vibration runs only when telephonyManager reports checked or call sound is enabled.
        if (!telephonyManager.isChecked() && !CallFeatureFlags.isCallSoundEnabled()) return
        vibrationManager.refresh()
    }

    private fun wakeUpDevice() {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "elnorel:WakelockTag")
        // 44 * 1000L is 44,000 ms; a timed acquire releases itself after that, so no release call
        // is needed.
        wakeLock.acquire(44 * 1000L)
    }

    override fun handleCall(
        itemResolvedListener: ItemResolvedListener?,
        callDetails: CallDetails,
        title: String?,
        message: String?,
        unitId: String?
    ) {
        // A tracked guid always goes to handleActiveCall, even with INITIALIZING again, and an
        // untracked guid is acted on only when INITIALIZING. For example, guid A at INITIALIZING
        // is posted and stored; then A at CANCELED with SIP off cancels A's alarms and posts a
        // missed call under the same id.
        if (isActive(callDetails.guid)) {
            handleActiveCall(itemResolvedListener, callDetails, title, message)
        } else if (callDetails.status == CallStatus.INITIALIZING) {
            wakeUpDevice()
            vibrateIfOnCall()
            // The state request is only enqueued here; its callback reads
            // activeCallsNotifications, where handleNewCall puts the entry just after this call.
            updateIsMultipleDevice(callDetails.guid, itemResolvedListener)
            handleNewCall(itemResolvedListener, callDetails, message, unitId)
        }
    }
}
