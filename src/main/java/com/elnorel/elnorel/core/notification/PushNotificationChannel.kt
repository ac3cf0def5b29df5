/*
 * Describes each Android notification channel the app posts to as a fixed set of settings: id,
 * user-visible name, importance, lights, vibration, badge and lock-screen visibility. Notification
 * items return a fresh subclass instance from channel(). The manager copies these fields into a
 * system NotificationChannel when that id is missing, so they apply from that creation on.
 * IncomingCallChannel adds a sound, vibration pattern and audio attributes, which the manager
 * applies only for that subclass.
 */
package com.elnorel.elnorel.core.notification

import android.app.Notification
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import androidx.annotation.Keep
import androidx.core.app.NotificationManagerCompat
import notification.settings.NotificationHelper

/**
 * Unless a subclass overrides them, a channel gets default importance, blue lights, vibration, a
 * badge and private lock-screen visibility.
 */
@Keep
sealed class PushNotificationChannel(
    val channelId: String,
    val channelName: String,
    val importance: Int = NotificationManagerCompat.IMPORTANCE_DEFAULT,
    val enableLights: Boolean = true,
    val enableVibration: Boolean = true,
    val lightColor: Int = Color.BLUE,
    val showBadge: Boolean = true,
    val lockScreenVisibility: Int = Notification.VISIBILITY_PRIVATE,
) {

    /**
     * Has the same id as MessageChannel, and a channel is created only when its id is absent, so
     * whichever of the two is created first fixes the light colour and lock-screen visibility
     * stored for that id.
     */
    class DefaultMessageChannel : PushNotificationChannel(
        channelId = "com.elnorel.MESSAGE",
        channelName = "Messages",
        importance = NotificationManagerCompat.IMPORTANCE_HIGH,
    )

    class DoorReleasedChannel : PushNotificationChannel(
        channelId = "com.elnorel.DOOR_RELEASED",
        channelName = "Door released",
        importance = NotificationManagerCompat.IMPORTANCE_HIGH,
    )

    class PeltaLinChannel : PushNotificationChannel(
        channelId = "com.elnorel.VISITOR_LOG",
        channelName = "Visitor logs",
        importance = NotificationManagerCompat.IMPORTANCE_HIGH,
    )

    class MessageChannel : PushNotificationChannel(
        channelId = "com.elnorel.MESSAGE",
        channelName = "Messages",
        importance = NotificationManagerCompat.IMPORTANCE_HIGH,
        lightColor = Color.RED,
        lockScreenVisibility = Notification.VISIBILITY_PUBLIC,
    )

    class MaintenanceAiChannel : PushNotificationChannel(
        channelId = "com.elnorel.MAINTENANCE_AI",
        channelName = "Maintenance",
        importance = NotificationManagerCompat.IMPORTANCE_HIGH,
    )

    /**
     * IMPORTANCE_LOW posts missed calls without a sound.
     */
    class MissedCallsChannel : PushNotificationChannel(
        channelId = "com.elnorel.MISSED_CALLS",
        channelName = "Missed calls",
        importance = NotificationManagerCompat.IMPORTANCE_LOW,
    )

    class IncomingCallChannel : PushNotificationChannel(
        channelId = "com.elnorel.CALL",
        channelName = "Incoming calls",
        importance = NotificationManagerCompat.IMPORTANCE_HIGH,
        lightColor = Color.RED,
        lockScreenVisibility = Notification.VISIBILITY_PUBLIC,
    ) {
        // Read anew for every instance, and every channel() call builds one, though these values
        // reach the system only when the channel is first created.
        val sound: Uri = NotificationHelper.getRingtoneUri()
        val vibrationPattern: LongArray = NotificationHelper.getVibrationPattern()
        // Ringtone usage on the ring stream makes the channel sound play as a call ringtone rather
        // than as a plain notification sound.
        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setLegacyStreamType(AudioManager.STREAM_RING)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .build()
    }
}
