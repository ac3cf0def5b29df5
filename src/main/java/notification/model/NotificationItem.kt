package notification.model

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import com.elnorel.elnorel.core.notification.PushNotificationChannel

/** A notification that the app posts: its channel, icon, texts, image and the intent of a tap. */
interface NotificationItem {
    val id: Int
    fun channel(): PushNotificationChannel
    fun smallIcon(): Int
    fun contentIntent(context: Context): PendingIntent
    fun image(): Bitmap?
    fun message(): String?
    fun title(): String?
}
