/*
 * Groups notification queries and constants: whether full-screen intents are allowed, whether
 * message or call notifications are showing, a ringtone resource URI, a vibration pattern and a
 * request code shared by the whole process.
 */
package notification.settings

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import java.util.concurrent.atomic.AtomicInteger

object NotificationHelper {
    /**
     * The first nextRequestCode call returns 569; AtomicInteger keeps codes distinct across
     * threads, but the counter starts again at 568 in each new process.
     */
    private val requestCounter = AtomicInteger(568)
    /**
     * Returns whether Full Screen Intent is allowed.
     */
    fun canUseFullScreenIntent(context: Context): Boolean {
        // Before API 34 the method returns true without asking; from API 34 on, a missing
        // NotificationManager yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            return notificationManager?.canUseFullScreenIntent() ?: false
        }
        return true
    }

    /**
     * Returns the next unique id.
     */
    fun nextRequestCode(): Int {
        return requestCounter.incrementAndGet()
    }

    fun countMessageNotifications(context: Context): Int {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        return notificationManager?.activeNotifications
            ?.count { it.notification.category == "msg" } ?: 0
    }

    fun getRingtoneUri(): Uri =
        Uri.parse("android.resource://com.elnorel.elnorel/raw/ring")

    /**
     * Android reads the first value as a delay and then alternates on and off, so this waits 0 ms
     * and then gives twenty 1000 ms buzzes, each followed by a 1000 ms pause, about 40 seconds in
     * all.
     */
    fun getVibrationPattern() = longArrayOf(
        0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
        1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
        1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
        1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
        1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000
    )

    fun hasActiveCallNotification(context: Context): Boolean {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        return notificationManager
            ?.activeNotifications
            ?.any { it.notification.category == Notification.CATEGORY_CALL }
            ?: false
    }
}
