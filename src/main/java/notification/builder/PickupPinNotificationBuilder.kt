/*
 * Builds a high-priority notification for a DeliveryPickupPinNotification and throws
 * IllegalStateException for any other item. The full message goes into an expandable big-text
 * style so long text is not cut off. Alerting happens only once, so re-posting a notification that
 * is already shown updates it without sound or vibration.
 */
package notification.builder

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import app.support.Logger2
import com.elnorel.elnorel.core.notification.item.DeliveryPickupPinNotification
import notification.model.NotificationItem

class PickupPinNotificationBuilder : NotificationBuilder {

    override fun build(context: Context, item: NotificationItem): Notification {
        Logger2.debug("PickupPinMessageNotificationBuilder", "build message notification")

        if (item !is DeliveryPickupPinNotification) {
            throw IllegalStateException("Item $item isn't MessageNotification")
        }

        val builder = NotificationCompat.Builder(context, item.channel().channelId)
            .setSmallIcon(item.smallIcon())
            .setContentIntent(item.contentIntent(context))
            .setOnlyAlertOnce(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(Notification.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentTitle(item.title())
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setStyle(NotificationCompat.BigTextStyle().bigText(item.message()))

        // The ticker is set only for non-empty text, while the big-text style is applied either
        // way.
        if (item.message().isNotEmpty()) {
            builder.setTicker(item.message())
        }

        return builder.build()
    }
}
