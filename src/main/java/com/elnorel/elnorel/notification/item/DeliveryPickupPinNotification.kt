/*
 * Describes a delivery pickup PIN notification with the given title and message. Each instance
 * takes its id from NotificationDefaults.nextId. It posts on the message alert channel with the
 * launcher icon and no large image, and a tap opens TabActivity with the extra
 * delivery_pickup_pin_created set to true.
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
class DeliveryPickupPinNotification(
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
) : NotificationItem {

    /**
     * Notification ID, which will be used for handling it.
     */
    override val id: Int = NotificationDefaults.nextId()

    override fun smallIcon(): Int {
        return R.mipmap.ic_launcher_fit
    }

    override fun image(): Bitmap? {
        return null
    }

    override fun channel(): PushNotificationChannel.MessagesAlertChannel {
        return PushNotificationChannel.MessagesAlertChannel()
    }

    override fun contentIntent(context: Context): PendingIntent {
        // `Flag` to differentiate a notification click from regular launch
        val intent = Intent(context, TabActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra("delivery_pickup_pin_created", true)
        }
        // The notification id doubles as the request code, so instances with different ids get
        // separate PendingIntents and keep their own extras.
        return PendingIntent.getActivity(context, id, intent, PendingIntentFlags.flags())
    }

    override fun message(): String {
        return message
    }

    override fun title(): String {
        return title
    }
}
