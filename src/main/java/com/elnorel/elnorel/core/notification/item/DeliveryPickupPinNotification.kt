/*
 * Describes a pickup-PIN notification that, when tapped, opens the main tab screen with a flag
 * extra saying a delivery pickup PIN was created. It posts to MessageChannel, so it gets a red
 * light and public lock-screen visibility, and it has no image.
 */
package com.elnorel.elnorel.core.notification.item

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.PushNotificationChannel
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.utils.PermissionChecker
import notification.settings.NotificationHelper
import items.NotificationItem

@Keep
class DeliveryPickupPinNotification(
    private val title: String,
    private val message: String
) : NotificationItem {

    /**
     * Taken once at construction and used both as the notification id and as the PendingIntent
     * request code.
     */
    override val id = NotificationHelper.nextRequestCode()

    /**
     * Returns a new channel instance on each call; the manager needs only its id and settings.
     */
    override fun channel() = PushNotificationChannel.MessageChannel()

    override fun smallIcon() = R.mipmap.ic_launcher_fit

    override fun contentIntent(context: Context): PendingIntent {
        val contentIntent = Intent(context, TabActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra("delivery_pickup_pin_created", true)
        }
        return PendingIntent.getActivity(
            context, id,
            contentIntent, PermissionChecker.pendingIntentFlags()
        )
    }

    override fun message() = message

    override fun title() = title

    override fun image(): Bitmap? = null
}
