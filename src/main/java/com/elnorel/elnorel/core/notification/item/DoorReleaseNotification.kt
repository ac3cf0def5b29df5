/*
 * Describes a door-released notification on DoorReleasedChannel with an optional image. When
 * tapped, it opens the main tab screen with a door-opened flag and the unit id. The id can be
 * supplied so a caller can target a specific notification; otherwise a fresh request code is
 * taken.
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
class DoorReleaseNotification(
    override val id: Int = NotificationHelper.nextRequestCode(),
    private val title: String,
    private val message: String,
    private val image: Bitmap?,
    private val unitId: String?
) : NotificationItem {

    override fun channel() = PushNotificationChannel.DoorReleasedChannel()

    override fun smallIcon() = R.mipmap.ic_launcher_fit

    /**
     * The notification id also serves as the request code, so each door notification has its own
     * PendingIntent.
     */
    override fun contentIntent(context: Context): PendingIntent =
        Intent(context, TabActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                putExtra("door_opened_qr", true)
                // A null unitId is still stored, so the receiver finds the key holding a null
                // value.
                putExtra("extra_unit_id", unitId)
            }
            .run { PendingIntent.getActivity(context, id, this, PermissionChecker.pendingIntentFlags()) }

    override fun message() = message

    override fun title() = title

    override fun image(): Bitmap? = image
}
