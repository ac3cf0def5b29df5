/*
 * Describes a missed-call notification on the MissedCallsChannel, with an optional image and a tap
 * that opens TabActivity marked missed_call for the given unit.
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
class ServerNotification(
    override val id: Int = NotificationHelper.nextRequestCode(),
    private val title: String,
    private val message: String,
    private val image: Bitmap?,
    private val unitId: String?
) : NotificationItem {

    override fun channel() = PushNotificationChannel.MissedCallsChannel()

    override fun smallIcon() = R.mipmap.ic_launcher_fit

    override fun contentIntent(context: Context): PendingIntent {
        val openApp = Intent(context, TabActivity::class.java).apply {
            // The missed_call extra sets this tap apart from the message and visitor-log taps,
            // which open the same activity.
            putExtra("missed_call", true)
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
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

    override fun image(): Bitmap? = image

    override fun message() = message

    override fun title() = title
}
