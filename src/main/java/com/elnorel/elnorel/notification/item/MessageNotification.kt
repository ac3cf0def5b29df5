/*
 * Describes a new-message notification with the given title, message and unit id. Its id is fixed
 * at 138, so each one replaces the previous message notification and reuses the same PendingIntent
 * request code. It posts on the messages channel without a large image. A tap opens TabActivity
 * carrying an unread count and the unit id.
 */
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

@Keep
class MessageNotification(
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
    private val unitId: String,
) : NotificationItem {

    /**
     * Fixed notification ID, which will be used for handling it.
     */
    override val id: Int = 138

    override fun smallIcon(): Int {
        return R.mipmap.ic_launcher_fit
    }

    override fun image(): Bitmap? {
        return null
    }

    override fun channel(): PushNotificationChannel.MessagesChannel {
        return PushNotificationChannel.MessagesChannel()
    }

    override fun contentIntent(context: Context): PendingIntent {
        val unread = NotificationDefaults.unreadMessageCount(context)

        // `Flag` to differentiate a notification click from regular launch
        val intent = Intent(context, TabActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            // The extra is the stored unread count plus one, so with 2 unread stored, TabActivity
            // receives 3.
            putExtra("new_elnorel_message", unread + 1)
            putExtra("extra_unit_id", unitId)
        }
        // The request code is always 138, so what the reused PendingIntent holds depends on the
        // flags from PendingIntentFlags.
        return PendingIntent.getActivity(context, id, intent, PendingIntentFlags.flags())
    }

    override fun message(): String {
        return message
    }

    override fun title(): String {
        return title
    }
}
