/*
 * Models one incoming-call notification: its title, text, icon and optional picture, plus the
 * PendingIntents that open, accept or act on the call. Every intent carries the call details and
 * the notification id. The id serves both as the request code and as the suffix of a distinct
 * action string, so the open, accept and fullscreen intents stay separate although they target the
 * same activity. The picture can be replaced after creation.
 */
package com.elnorel.elnorel.notification.item

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Call
import com.elnorel.elnorel.api.CallDetails
import com.elnorel.elnorel.notification.style.CallNotificationStyle
import com.elnorel.elnorel.ui.incoming_call.IncomingCallActivity
import com.elnorel.elnorel.utils.NotificationActionService
import com.elnorel.elnorel.utils.PermissionChecker

/**
 * The default id is taken once, at construction, from the current time. That id is then the
 * request code and the action suffix of every PendingIntent built here, so it must not change.
 */
class IncomingCallNotification(
    private val notificationId: Int = System.currentTimeMillis().toInt(),
    private val context: Context,
    private val callDetails: CallDetails,
    extra: String?,
    private var bitmap: Bitmap? = null,
) : Notification2 {

    override fun getStyle(): CallNotificationStyle = CallNotificationStyle()

    override fun getId(): Int = notificationId

    /**
     * Created on the first primary or secondary action request and reused after that.
     */
    private val notificationActionService: NotificationActionService by lazy { NotificationActionService() }


    override fun getIconResId(): Int {
        return R.mipmap.ic_launcher_fit
    }


    override fun getBitmap(): Bitmap? = bitmap

    /**
     * Falls back to the front-door string resource when the source name is null, empty or only
     * whitespace.
     */
    override fun title(): String {
        var sourceName = callDetails.sourceName
        if (sourceName.isNullOrBlank()) {
            sourceName =
                context.getString(R.string.notification_manager_incoming_call_front_door)
        }
        return sourceName
    }

    /**
     * Maps the notification type and source type to a visitor type and formats it into the
     * visitor-type string resource.
     */
    override fun message(): String {
        val callVisitorType = Call.NotificationType.getCallVisitorType(
            callDetails.notificationType,
            callDetails.sourceType
        )
        return context.getString(
            R.string.incoming_call_notification_visitor_type,
            callVisitorType
        )
    }

    /**
     * Base intent shared by the open, accept and fullscreen intents; each caller sets its own
     * action afterwards.
     */
    private fun createIntent(context: Context): Intent {
        val intent = Intent(context, IncomingCallActivity::class.java)
        intent.putExtra("call_details", callDetails)
        intent.putExtra("notification_id", id)
        return intent
    }


    override fun createOpenCallIntent(context: Context): PendingIntent {
        val intent = createIntent(context)
        // The intents share target class, request code and extras, and Android ignores extras when
        // matching PendingIntents. Without a distinct action, these intents would resolve to one
        // PendingIntent.
        intent.action = "open_call_" + id
        return PendingIntent.getActivity(
            context,
            id,
            intent,
            PermissionChecker.pendingIntentFlag()
        )
    }

    fun createAcceptCallIntent(): PendingIntent {
        val intent = createIntent(context)
        intent.action = "accept_call_" + id
        return PendingIntent.getActivity(
            context,
            id,
            intent,
            PermissionChecker.pendingIntentFlag()
        )
    }

    /**
     * Delegates to NotificationActionService with an action name made of PRIMARY_ACTION, an
     * underscore and the id; the result may be null.
     */
    fun createPrimaryActionIntent(): PendingIntent? {
        return notificationActionService.createPendingIntent(
            NotificationActionService.PRIMARY_ACTION + '_' + id,
            callDetails,
            id
        )
    }

    fun createFullscreenIntent(): PendingIntent {
        val intent = createIntent(context)
        intent.action = "open_fullscreen_" + id
        return PendingIntent.getActivity(
            context,
            id,
            intent,
            PermissionChecker.pendingIntentFlag()
        )
    }

    fun createSecondaryActionIntent(): PendingIntent? {
        return notificationActionService.createPendingIntent(
            NotificationActionService.SECONDARY_ACTION + '_' + id,
            callDetails,
            id
        )
    }

    /**
     * Only stores the picture; the notification must be posted again for the picture to show.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }
}
