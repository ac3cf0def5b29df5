package com.elnorel.elnorel.notification.item

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.notification.PushNotificationChannel
import com.elnorel.elnorel.utils.PendingIntentFlags
import x5.NotificationDefaults
import y5.NotificationItem

@Keep
class PeltaLinNotification(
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
    private val unitId: String?,
) : NotificationItem {

    override fun smallIcon(): Int {
        return R.mipmap.ic_launcher_fit
    }

    /**
     * The return type is Nothing?, so this always returns null and visitor-log notifications never
     * carry a large image.
     */
    override fun image(): Nothing? {
        return null
    }

    override fun channel(): PushNotificationChannel.DorneLorChannel {
        return PushNotificationChannel.DorneLorChannel()
    }

    override fun contentIntent(context: Context): PendingIntent {
        val intent = Intent(context, TabActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra("new_elnorel_visitor_log", true)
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
