/*
 * Describes a notification on the PeltaLin channel whose tap opens TabActivity with
 * new_elnorel_visitor_log set and the unit id; it carries no image.
 */
package com.elnorel.elnorel.core.notification.item

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.PushNotificationChannel
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.utils.PendingIntentFlags
import notification.settings.NotificationHelper
import v6.NotificationItem

@Keep
class PeltaLinNotification(
    override val id: Int = NotificationHelper.nextRequestCode(),
    private val title: String,
    private val message: String,
    private val unitId: String?
) : NotificationItem {

    override fun channel() = PushNotificationChannel.PeltaLinChannel()

    override fun smallIcon() = R.mipmap.ic_launcher_fit

    override fun contentIntent(context: Context): PendingIntent {
        val openApp = Intent(context, TabActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra(
                "new_elnorel_visitor_log",
                true,
            )
            // unitId may be null, and then the extra is stored as a null String.
            putExtra("extra_unit_id", unitId)
        }
        // The notification id is the request code, so each notification keeps its own extras.
        return PendingIntent.getActivity(
            context,
            id,
            openApp,
            PendingIntentFlags.flags(),
        )
    }
    /**
     * Declared as Nothing?, so this item can only ever return null for its image.
     */
    override fun image(): Nothing? = null

    override fun message() = message

    override fun title() = title
}
