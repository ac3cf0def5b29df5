package com.elnorel.elnorel.notification.item

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.notification.PushNotificationChannel
import com.elnorel.elnorel.utils.PendingIntentFlags
import x5.NotificationDefaults
import y5.NotificationItem

/**
 * The id defaults to a fresh nextId() for each instance, so repeated server pushes stack instead
 * of replacing each other.
 */
@Keep
class ServerNotification(
    /**
     * Notification ID, which will be used for handling it.
     */
    override val id: Int = NotificationDefaults.nextId(),
    /**
     * Notification title text.
     *
     * @return to render.
     */
    private val title: String,
    /**
     * Notification message text.
     *
     * @return to render.
     */
    private val message: String,
    /**
     * Big icon image.
     *
     * @return [Bitmap] to render.
     */
    private val image: Bitmap?,
    private val unitId: String?,
) : NotificationItem {

    override fun smallIcon(): Int {
        return R.mipmap.ic_launcher_fit
    }

    override fun image(): Bitmap? {
        return image
    }

    /**
     * Server pushes are shown on the missed-calls channel, so they appear at low importance.
     */
    override fun channel(): PushNotificationChannel.MissedCallsChannel {
        return PushNotificationChannel.MissedCallsChannel()
    }

    override fun contentIntent(context: Context): PendingIntent {
        // `Flag` to differentiate a notification click from regular launch
        val intent = Intent(context, TabActivity::class.java).apply {
            putExtra("missed_call", true)
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra("extra_unit_id", unitId)
        }
        // The notification id is the request code, so each notification keeps its own extras.
        return PendingIntent.getActivity(context, id, intent, PendingIntentFlags.flags())
    }

    override fun message(): String {
        return message
    }

    override fun title(): String {
        return title
    }
}
