/*
 * Describes a maintenance notification on MaintenanceAiChannel that, when tapped, opens the main
 * tab screen with an open flag and the url to show. It never has an image. Its id is either
 * supplied or a fresh request code, and it also serves as the PendingIntent request code.
 */
package com.elnorel.elnorel.core.notification.item

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.PushNotificationChannel
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.utils.PermissionChecker
import notification.settings.NotificationHelper
import items.NotificationItem

@Keep
class MaintenanceAiNotification(
    override val id: Int = NotificationHelper.nextRequestCode(),
    private val title: String,
    private val message: String,
    private val url: String
) : NotificationItem {

    override fun channel() = PushNotificationChannel.MaintenanceAiChannel()

    override fun smallIcon() = R.mipmap.ic_launcher_fit

    override fun contentIntent(context: Context): PendingIntent {
        val contentIntent = Intent(
            context,
            TabActivity::class.java
        ).apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra("open_maintenance_ai", true)
            // Carried alongside the open flag so the receiving screen gets the url to load.
            putExtra("extra_maintenance_url", url)
        }
        return PendingIntent.getActivity(
            context,
            id,
            contentIntent,
            PermissionChecker.pendingIntentFlags()
        )
    }

    override fun message() = message

    override fun title() = title

    /**
     * Return type Nothing? allows only null, so this notification never carries an image.
     */
    override fun image(): Nothing? = null
}
