/*
 * Describes an incoming-call notification: its title, text, image, and pending intents for
 * opening, answering, full-screen display, declining and opening the door. Every intent carries
 * the call details and the notification id. The activity intents go to IncomingCallActivity and
 * differ only by an action suffixed with the id, while decline and open-door intents come from
 * NotificationActionService. The held context serves the methods that take no context parameter.
 */
package com.elnorel.elnorel.core.notification.item

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.PushNotificationChannel
import com.elnorel.elnorel.feature.incoming_call.IncomingCallActivity
import com.elnorel.elnorel.model.dto.Call
import com.elnorel.elnorel.model.dto.CallDetails
import com.elnorel.elnorel.model.dto.SourceType
import com.elnorel.elnorel.utils.NotificationActionService
import com.elnorel.elnorel.utils.PermissionChecker
import notification.settings.NotificationHelper
import items.NotificationItem

@Keep
class IncomingCallNotification(
    override val id: Int = NotificationHelper.nextRequestCode(),
    private val context: Context,
    val callDetails: CallDetails,
    private val message: String?,
    var image: Bitmap? = null,
    val unitId: String?
) : NotificationItem {

    /**
     * Created only when declineCallIntent() or openDoorIntent() first needs it.
     */
    private val notificationActionService: NotificationActionService by lazy {
        NotificationActionService()
    }

    override fun channel() = PushNotificationChannel.IncomingCallChannel()

    override fun smallIcon() = R.mipmap.ic_launcher_fit

    /**
     * Shared start of the three activity intents; each caller sets its own action on the intent it
     * receives.
     */
    private fun getBaseContentIntent(context: Context): Intent {
        return Intent(context, IncomingCallActivity::class.java).apply {
            putExtra("call_details", callDetails)
            putExtra("notification_id", id)
        }
    }

    /**
     * With id 7 the actions are open_call_7, accept_call_7 and open_fullscreen_7. Intent matching
     * compares actions, so the three PendingIntents stay separate even though they share request
     * code 7 and target.
     */
    override fun contentIntent(context: Context): PendingIntent =
        getBaseContentIntent(context)
            .run {
                action = "open_call_$id"
                PendingIntent.getActivity(context, id, this, PermissionChecker.pendingIntentFlags())
            }

    fun answerCallIntent(): PendingIntent =
        getBaseContentIntent(context)
            .run {
                action = "accept_call_$id"
                PendingIntent.getActivity(context, id, this, PermissionChecker.pendingIntentFlags())
            }

    /**
     * Intent to open incoming call screen in full-screen mode.
     */
    fun fullscreenIntent(): PendingIntent =
        getBaseContentIntent(context)
            .run {
                action = "open_fullscreen_$id"
                PendingIntent.getActivity(context, id, this, PermissionChecker.pendingIntentFlags())
            }

    /**
     * JvmName makes the Java getter getIsPressToUnlockDisabled instead of the default
     * isPressToUnlockDisabled. Front-desk calls always report false; other notification types take
     * the flag from the call details.
     */
    @get:JvmName("getIsPressToUnlockDisabled")
    val isPressToUnlockDisabled: Boolean
        get() = if (callDetails.notificationType != Call.NotificationType.FRONT_DESK) {
            callDetails.isPressToUnlockDisabled
        } else {
            false
        }

    /**
     * Fills the localized template with the visitor type derived from the notification type and
     * source type.
     */
    override fun message(): String {
        return context.getString(
            R.string.incoming_call_notification_visitor_type,
            Call.NotificationType.getCallVisitorType(callDetails.notificationType, callDetails.sourceType)
        )
    }

    /**
     * Falls back to the front-door string when sourceName is null, empty or only whitespace.
     */
    override fun title() =
        if (callDetails.sourceName.isNullOrBlank()) {
            this.context.getString(R.string.notification_manager_incoming_call_front_door)
        } else {
            callDetails.sourceName
        }

    override fun image(): Bitmap? = image

    /**
     * Front-desk-station sources get the approve label; every other source type gets the unlock
     * label.
     */
    fun unlockButtonText(context: Context) = if (callDetails.sourceType == SourceType.FRONT_DESK_STATION) {
        context.getString(R.string.incoming_call_tap_to_approve)
    } else {
        context.getString(R.string.incoming_call_tap_to_unlock)
    }

    /**
     * The id is appended to the action so that decline and open-door intents for different calls
     * do not match each other.
     */
    fun declineCallIntent(): PendingIntent {
        return notificationActionService.createPendingIntent(
            action = "${NotificationActionService.actionDeclineCall}_$id",
            callDetails = callDetails,
            notificationId = id
        )
    }

    fun openDoorIntent(): PendingIntent {
        return notificationActionService.createPendingIntent(
            action = "${NotificationActionService.actionOpenDoor}_$id",
            callDetails = callDetails,
            notificationId = id
        )
    }
}
