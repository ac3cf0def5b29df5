package notification.builder

import android.app.Notification
import android.content.Context
import notification.model.NotificationItem

/** Makes the Android notification for one kind of item. */
interface NotificationBuilder {
    fun build(context: Context, item: NotificationItem): Notification
}
