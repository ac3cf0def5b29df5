/*
 * Builds the notification for a MessageNotification item and throws IllegalStateException for any
 * other item type. It asks NotificationHelper how many message notifications are already pending.
 * That count picks either a plural title or the message's own text, and the badge number is the
 * count plus one. Sound, vibration and lights all use system defaults, and non-empty text also
 * becomes the ticker.
 */
package notification.builder

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import app.support.Logger2
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.item.MessageNotification
import notification.model.NotificationItem
import notification.settings.NotificationHelper

class MessageNotificationBuilder : NotificationBuilder {

    override fun build(context: Context, item: NotificationItem): Notification {
        Logger2.debug("MessageNotificationBuilder", "build message notification")

        if (item !is MessageNotification) {
            throw IllegalStateException("Item $item isn't MessageNotification")
        }

        val notificationHelper = NotificationHelper
        val pendingCount = notificationHelper.countMessageNotifications(context)

        // Example: a count of 2 gives the plural string and number 3, while a count of 0 with
        // empty text gives the singular fallback string and number 1.
        val title = if (pendingCount > 0) {
            context.getString(R.string.notification_manager_new_messages)
        } else {
            if (item.message().isNotEmpty()) item.message() else context.getString(R.string.notification_manager_new_message)
        }

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, item.channel().channelId)
            .setSmallIcon(item.smallIcon())
            .setContentTitle(title)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setNumber(pendingCount + 1)
            .setContentIntent(item.contentIntent(context))
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)

        if (item.message().isNotEmpty()) {
            builder.setTicker(item.message())
        }

        return builder.build()
    }
}
