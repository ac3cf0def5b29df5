/*
 * Handles the open-door and decline buttons of a call notification in a background service.
 * createPendingIntent packs the action, the CallDetails and the notification id into an intent
 * that starts this service in the foreground, and onHandleIntent unpacks them on the service's
 * worker thread. onHandleIntent first promotes the service with a silent low-priority
 * notification. It then routes the action to processCall, which sends the panel command, shows a
 * toast and logs an analytics event. Afterwards it cancels the original call notification, and a
 * finally block drops the foreground state; the action and notification id live in fields that
 * each incoming intent overwrites.
 */
package com.elnorel.elnorel.utils

import android.Manifest
import android.accounts.NetworkErrorException
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.call.PanelCommunicationManager
import com.elnorel.elnorel.feature.legacy.fcm.DeviceManagerRepositoryImpl
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.dto.CallDetails

import analytics.events.AnalyticsBundles

import app.rate.RateAppHelper
import logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.koin.android.ext.android.inject

class NotificationActionService :
    IntentService(NotificationActionService::class.java.simpleName) {

    /**
     * Set from each handled intent; it is null when the intent carries no action, and that later
     * falls into the decline branch.
     */
    private var action: String? = ""
    /**
     * Stays -1 when the intent lacks the extra, so the later cancel then targets id -1.
     */
    private var notificationId = -1
    private val logTag = this::class.java.simpleName
    private val extraGuid = "intent_guid"
    private val extraCallDetails = "intent_call_details"
    private val extraNotificationId = "intent_notification_id"
    private val analyticsRepository: AnalyticsRepository by inject()

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        this.action = intent.action
        notificationId = intent.getIntExtra(extraNotificationId, -1)

        // The typed getParcelableExtra exists from Android 13; older versions use the untyped call
        // with a safe cast, so a value of the wrong type also ends up null.
        val callDetails = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(extraCallDetails, CallDetails::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(extraCallDetails) as? CallDetails
        }

        // Without call details there is no guid or source to address, so the intent is dropped
        // before the service is promoted to the foreground.
        if (callDetails == null) {
            Logger.error(
                "$logTag/onIntent:",
                "Cant decline call from notification, call details == null"
            )
            return
        }

        Logger.info(
            "$logTag/onIntent:",
            "Action: $action. CallGuid ${callDetails.guid}, status: ${callDetails.status}"
        )

        // Done before any panel or network work, because createPendingIntent starts this service
        // through getForegroundService, which requires the service to call startForeground.
        startForegroundNotification()
        try {
            PanelCommunicationManager.setGuid(callDetails.guid)
            val action = this.action
            // This is a prefix match, so an action such as "openDoor_42" opens the door; a null
            // action or any other string, including actionDeclineCall, is handled as a decline.
            if (action != null && action.startsWith(actionOpenDoor)) {
                processCall(PanelCommunicationManager.MobileCommand.open_door, callDetails, true)
                // Counted whenever this branch runs, even when processCall skips the command
                // because the geofencing check failed.
                RateAppHelper.incrementDoorCount()

                Logger.info(
                    "$logTag/newCallStatus:",
                    "Call processed from notification button. Action Open Door"
                )
            } else {
                processCall(
                    PanelCommunicationManager.MobileCommand.call_ended,
                    callDetails,
                    false
                )

                Logger.info(
                    "$logTag/newCallStatus:",
                    "Call processed from notification button. Action Decline Call"
                )
            }

            NotificationManagerCompat
                .from(ElnoRelApplication.getInstance())
                .cancel(notificationId)
        } finally {
            // Runs even if sending or cancelling throws, so the service notification is always
            // removed.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    /**
     * The extra keys written here must match the ones onHandleIntent reads, or the call details
     * arrive as null and the tap is ignored.
     */
    fun createPendingIntent(
        action: String,
        callDetails: CallDetails,
        notificationId: Int
    ): PendingIntent {
        val intent = Intent(ElnoRelApplication.getInstance(), NotificationActionService::class.java).setAction(action)
        intent.putExtra(extraCallDetails, callDetails)
        intent.putExtra(extraNotificationId, notificationId)
        return PendingIntent.getForegroundService(
            ElnoRelApplication.getInstance(),
            0,
            intent,
            PendingIntentFlags.defaultFlags()
        )
    }

    private fun createForegroundNotification(): Notification {
        val notificationBuilder =
            NotificationCompat.Builder(this, "com.elnorel.NOTIFICATION_ACTION")
                .setSmallIcon(R.mipmap.ic_launcher_fit)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_action_service_foreground_message))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSilent(true)
                .setOngoing(true)

        // On Android 12 and later this shows the service notification at once instead of after the
        // system's default delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setForegroundServiceBehavior(
                NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
            )
        }

        return notificationBuilder.build()
    }

    private fun createNotificationChannel() {
        val notificationManager = getSystemService(NotificationManager::class.java) ?: return
        // The channel is created only once; if it already exists, it returns early and leaves the
        // channel's existing settings in place.
        if (notificationManager.getNotificationChannel("com.elnorel.NOTIFICATION_ACTION") != null) {
            return
        }

        val channel = NotificationChannel(
            /* id = */ "com.elnorel.NOTIFICATION_ACTION",
            /* name = */ "Notification actions",
            /* importance = */ NotificationManager.IMPORTANCE_LOW
        )
        channel.setShowBadge(false)
        channel.enableVibration(false)
        channel.setSound(null, null)

        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The command chosen by action decides what is sent, while openDoor only picks the analytics
     * event. Any other command sends nothing, but an event is still logged.
     */
    private fun processCall(
        action: PanelCommunicationManager.MobileCommand,
        callDetails: CallDetails,
        openDoor: Boolean
    ) {
        PanelCommunicationManager.setGuid(callDetails.guid)
        when (action) {
            PanelCommunicationManager.MobileCommand.open_door -> {
                // Blocks until the suspending geofence check finishes, which is acceptable here
                // because onHandleIntent runs on the service's worker thread, not the main thread.
                val geofencingOk = runBlocking {
                    GeofencingHelper().checkGeofencingRequirementsWithTenantLoad(
                        applicationContext,
                        callDetails.tenantId
                    )
                }
                // Example: if geofencingOk is false, no command, toast or activity report is sent,
                // yet the OPEN_DOOR event below is still logged.
                if (geofencingOk) {
                    PanelCommunicationManager.sendCommand(
                        ElnoRelApplication.getInstance(),
                        PanelCommunicationManager.MobileCommand.open_door,
                        sourceGuid = callDetails.guid,
                        sourceId = callDetails.sourceId,
                        ignoreBackground = true
                    )
                    val text = getString(R.string.notification_action_service_door_opened)
                    showToast(text)
                    reportDeviceIsActive()
                }
            }
            PanelCommunicationManager.MobileCommand.call_ended -> {
                PanelCommunicationManager.sendCommand(
                    ElnoRelApplication.getInstance(),
                    PanelCommunicationManager.MobileCommand.call_ended,
                    sourceGuid = callDetails.guid,
                    sourceId = callDetails.sourceId,
                    ignoreBackground = true
                )
                val text = getString(R.string.notification_action_service_call_declined)
                showToast(text)
            }
            else -> Unit
        }

        analyticsRepository.logEvent(
            if (openDoor) EventId.OPEN_DOOR else EventId.CALL_DECLINED,
            AnalyticsBundles.toFirebaseBundle(mapOf(ParamId.METHOD to "notification"))
        )
    }

    private fun reportDeviceIsActive() {
        // Fire-and-forget on the IO dispatcher, so onHandleIntent does not wait for the report.
        // Only NetworkErrorException is caught and logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                DeviceManagerRepositoryImpl.reportDeviceIsActive()
            } catch (e: NetworkErrorException) {
                Logger.error(logTag, e.message.toString())
            }
        }
    }

    private fun showToast(message: String) {
        // Posted to the main looper because this is called from the worker thread that runs
        // onHandleIntent.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ElnoRelApplication.getInstance(), message, Toast.LENGTH_LONG).show()
        }
    }

    private fun startForegroundNotification() {
        createNotificationChannel()
        val notification = createForegroundNotification()
        // On Android 14 and later startForeground needs an explicit service type, so one is chosen
        // here from the fine-location permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The location service type is only used when fine location is granted
            startForeground(
                9001,
                notification,
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                } else {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
                }
            )
        } else {
            // Both branches use the same id, 9001, for the service's own notification.
            startForeground(9001, notification)
        }
    }

    companion object {
        @JvmField
        var actionOpenDoor = "openDoor"

        @JvmField
        var actionDeclineCall = "declineCall"
    }
}
