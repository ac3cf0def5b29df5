/*
 * Tracks incoming doorbell calls by guid and turns each status update into notifications for a
 * listener. For a guid not yet tracked, it takes a partial wake lock, may vibrate and refreshes
 * the stored multiple-devices flag from the server in the background. It posts an incoming-call
 * notification only when the status is INITIALIZING. Later updates for a tracked guid replace that
 * notification, under the same id, with a missed-call or door-opened one, then drop the guid and
 * increment the activity counter.
 */
package com.elnorel.elnorel.notification.resolver

import android.content.Context
import android.os.PowerManager
import android.util.Log
import com.elnorel.elnorel.api.APICall
import com.elnorel.elnorel.api.CallDetails
import com.elnorel.elnorel.api.CallState
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.legacy.preferences.AccountPreferences
import com.elnorel.elnorel.notification.item.DoorOpenedNotification
import com.elnorel.elnorel.notification.item.IncomingCallNotification
import com.elnorel.elnorel.notification.item.MissedCallNotification
import com.elnorel.elnorel.utils.TelephonyStateChecker
import com.elnorel.elnorel.utils.VibrationManager
import imaging.BitmapDownloader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import activity.ActivityNotificationsCounter
import appstate.AppLockState

class CallStatusHandlerImpl(
    private val context: Context,
    private val bitmapDownloader: BitmapDownloader,
    private val vibrationManager: VibrationManager,
    private val telephonyManager: TelephonyStateChecker,
    private val apiCall: APICall,
    private val activityNotificationsCounter: ActivityNotificationsCounter
) : CallStatusHandler {

    /**
     * Keyed by call guid. An entry lives from the INITIALIZING update until a missed-call or
     * door-opened notification replaces it; other statuses leave it in place.
     */
    private val activeNotifications: MutableMap<String, IncomingCallNotification> =
        mutableMapOf<String, IncomingCallNotification>()


    override fun handleCall(
        listener: NotificationListener?,
        callDetails: CallDetails,
        title: String?,
        message: String?
    ) {
        // Wake lock, vibration and state recheck run for every untracked guid, even when
        // handleNewCall then ignores the update.
        if (hasActiveCall(callDetails.guid)) {
            handleActiveCall(listener, callDetails, title, message)
        } else {
            acquireWakeLock()
            updateVibration()
            recheckCallState(callDetails.guid)
            handleNewCall(listener, callDetails, message)
        }
    }

    private fun handleActiveCall(
        listener: NotificationListener?,
        details: CallDetails,
        title: String?,
        message: String?
    ) {
        val notification: IncomingCallNotification =
            activeNotifications[details.guid] ?: return

        Log.d(
            "CallStatusHandler",
            "handleActiveCall(): activeNotificationId: " + notification.id + ", callDetails: " + details
        )
        // Only the four ending statuses and OPEN_DOOR act; any other status leaves the
        // notification and the map unchanged.
        when (details.status) {
            CallStatus.CANCELED,
            CallStatus.REJECTED,
            CallStatus.CONNECTING_SIP,
            CallStatus.TIMEOUT_ONLINE_SIGNAL ->
                if (!AppLockState.isLocked()) {
                    handleMissedCall(listener, notification, details, title, message)
                } else {
                    listener?.onNotificationRemoved(notification.id)
                }


            CallStatus.OPEN_DOOR -> {
                val imageUrl = details.imageUrl
                // The listener is called from the download callback, and the door-opened
                // notification reuses the ringing notification's id so it takes its place.
                bitmapDownloader.download(imageUrl) { bitmap ->
                    listener?.onNotification(
                        DoorOpenedNotification(
                            notification.id,
                            title ?: notification.title(),
                            message ?: "Door opened",
                            bitmap
                        )
                    )
                    // A door-opened call increments the activity counter, as a missed call
                    // does.
                    activeNotifications.remove(details.guid)
                    activityNotificationsCounter.increment()
                }
            }

            else -> {}
        }
    }

    private fun handleNewCall(
        listener: NotificationListener?,
        details: CallDetails,
        message: String?
    ) {
        Log.d("CallStatusHandler", "handleNewCall(): callDetails: $details")
        // A first update with any other status is dropped without tracking, so the next update for
        // that guid is treated as new again.
        if (details.status != CallStatus.INITIALIZING) {
            Log.d("CallStatusHandler", "handleNewCall(): Call status isn't initializing, it should be active call")
            Log.d("CallStatusHandler", "Active calls: $activeNotifications")
            return
        }
        val notification = IncomingCallNotification(
            context = context,
            callDetails = details,
            extra = message
        )
        listener?.onNotification(notification)
        activeNotifications[details.guid] = notification
        bitmapDownloader.download(details.imageUrl) { bitmap ->
            if (bitmap == null) return@download
            notification.setBitmap(bitmap)
            // If the app lock state shows this same notification as active, the picture is stored
            // but the notification is not posted again.
            if (AppLockState.hasActiveNotification() && AppLockState.activeNotificationId() == notification.id) {
                return@download
            }
            listener?.onNotification(notification)
        }
    }

    /**
     * Builds the missed-call notification from the given title, or the call's own title, and from
     * the given message, or a fixed text.
     */
    private fun handleMissedCall(listener: NotificationListener?, notification: IncomingCallNotification, details: CallDetails, title: String?, message: String?) {
        Log.d("CallStatusHandler", "handleMissedCall(): id:" + notification.id + ", callDetails: " + details)

        val imageUrl = details.imageUrl
        bitmapDownloader.download(imageUrl) { bitmap ->
            val missedCallNotification = MissedCallNotification(
                notification.id,
                title ?: notification.title(),
                message ?: "missed call",
                bitmap
            )
            listener?.onNotification(missedCallNotification)
            activeNotifications.remove(details.guid)
            activityNotificationsCounter.increment()
        }
    }


    private fun hasActiveCall(guid: String): Boolean {
        return activeNotifications.containsKey(guid)
    }


    /**
     * Runs asynchronously and only keeps the stored multiple-devices flag in sync. A failed,
     * unsuccessful or empty response leaves the preference unchanged.
     */
    private fun recheckCallState(guid: String) {
        apiCall.getCallSate(guid).enqueue(object : Callback<CallState> {
            override fun onResponse(apiCall: Call<CallState>, response: Response<CallState>) {
                val callState = response.body()
                Log.d("CallStatusHandler", "getCallState response: $callState")
                if (!response.isSuccessful || callState == null) {
                    Log.d("CallStatusHandler", "getCallState: unsuccessful")
                    return
                }
                if (AccountPreferences.isMultipleDevice(context) != callState.multipleDevices) {
                    AccountPreferences.setMultipleDevice(
                        context,
                        callState.multipleDevices
                    )
                }
            }

            override fun onFailure(call: Call<CallState>, t: Throwable) {
                Log.e("CallStatusHandler", "Recheck call state: onFailure: ", t)
            }
        })
    }


    private fun acquireWakeLock() {
        val pm = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "elnorel:WakelockTag")
        // No reference to the lock is kept, so the 44000 ms timeout is what ends it.
        wl.acquire(44000)
    }

    private fun updateVibration() {
        // Vibrates only while the phone is on a call or the app lock state has an active
        // notification.
        if (telephonyManager.isOnCall() || AppLockState.hasActiveNotification()) {
            vibrationManager.vibrate()
        }
    }

}
