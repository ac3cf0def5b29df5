/*
 * Turns any notification item into a standard event-category notification on the item's own
 * channel, with its title, text, tap intent and default lights, dismissed when tapped. When the
 * item supplies an image, it switches to the big-picture expanded style.
 */
package notification.builder

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import app.support.Logger2
import notification.model.NotificationItem

class DefaultNotificationBuilder : NotificationBuilder {

    override fun build(context: Context, item: NotificationItem): Notification {
        Logger2.debug("DefaultNotificationBuilder", "build default notification")

        val builder = NotificationCompat.Builder(context, item.channel().channelId)
        builder
            .setSmallIcon(item.smallIcon())
            .setContentIntent(item.contentIntent(context))
            .setContentTitle(item.title())
            .setContentText(item.message())
            .setDefaults(Notification.DEFAULT_LIGHTS)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_EVENT)

        // Without an image, the notification keeps the plain collapsed layout.
        if (item.image() != null) {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(item.image()))
        }
        return builder.build()
    }
}
