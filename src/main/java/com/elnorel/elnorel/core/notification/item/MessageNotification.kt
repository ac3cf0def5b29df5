/*
 * Describes the notification for a new message: a fixed id on the default message channel, and a
 * tap that opens TabActivity with the unit id and a message count.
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
import com.elnorel.elnorel.utils.PendingIntentFlags
import notification.settings.NotificationHelper
import v6.NotificationItem

@Keep
class MessageNotification(
    private val title: String,
    private val message: String,
    private val unitId: String
) : NotificationItem {

    /**
     * Every instance has this same id, and contentIntent also uses it as the PendingIntent request
     * code.
     */
    override val id: Int = 138

    override fun channel() = PushNotificationChannel.DefaultMessageChannel()

    override fun smallIcon() = R.mipmap.ic_launcher_fit

    override fun contentIntent(context: Context): PendingIntent {
        val messageCount = NotificationHelper.countMessageNotifications(context)

        val openApp = Intent(context, TabActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            // The extra holds the helper's count, taken when the intent is built, plus one; for
            // example, a count of 2 sends 3.
            putExtra("new_elnorel_message", messageCount + 1)
            putExtra("extra_unit_id", unitId)
        }

        return PendingIntent.getActivity(
            context,
            id,
            openApp,
            PendingIntentFlags.flags(),
        )
    }

    override fun image(): Bitmap? = null

    override fun message() = message

    override fun title() = title
}
