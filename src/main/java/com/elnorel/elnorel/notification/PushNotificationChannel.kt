package com.elnorel.elnorel.notification

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import androidx.annotation.Keep
import x5.NotificationDefaults

/**
 * [PushNotificationChannel] specifies types of channels for [t5.PushNotificationManager].
 *
 * @property channelId Id of the channel.
 * @property channelName Name of the channel.
 * @property importance Importance of the channel.
 * @property enableLights Enables/disables notification lights.
 * @property enableVibration Enables/disables vibration notifications.
 * @property lightColor Lights color of the notifications.
 * @property showBadge Show badge w/ unread notifications.
 * @property lockScreenVisibility Visibility of the notification on lock screen.
 */
@Keep
sealed class PushNotificationChannel(
    val channelId: String,
    val channelName: String,
    val importance: Int = NotificationManager.IMPORTANCE_DEFAULT,
    val enableLights: Boolean = true,
    val enableVibration: Boolean = true,
    val lightColor: Int = Color.BLUE,
    val showBadge: Boolean = true,
    val lockScreenVisibility: Int = Notification.VISIBILITY_PRIVATE
) {

    /**
     * Only this channel carries a custom sound, vibration pattern and audio attributes, and
     * PushNotificationManagerImpl applies them only for CallChannel. Public lock-screen visibility
     * shows the full content while the device is locked.
     */
    class CallChannel : PushNotificationChannel(
        channelId = "com.elnorel.CALL",
        channelName = "Incoming calls",
        importance = NotificationManager.IMPORTANCE_HIGH,
        lightColor = Color.RED,
        lockScreenVisibility = Notification.VISIBILITY_PUBLIC
    ) {

        val sound: Uri = NotificationDefaults.sound()
        val vibrationPattern: LongArray = NotificationDefaults.vibrationPattern()

        /**
         * [audioAttributes] allow to set category of sounds, their usage, content type, etc.
         * [AudioAttributes.USAGE_NOTIFICATION_RINGTONE] is to specify that we want to use sound for ringtone and
         * not for notifications.
         */
        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setLegacyStreamType(AudioManager.STREAM_RING)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .build()
    }

    class DoorReleasedChannel : PushNotificationChannel(
        channelId = "com.elnorel.DOOR_RELEASED",
        channelName = "Door released",
        importance = NotificationManager.IMPORTANCE_HIGH,
    )

    /**
     * Low importance means these notifications appear without sound or a heads-up.
     */
    class MissedCallsChannel : PushNotificationChannel(
        channelId = "com.elnorel.MISSED_CALLS",
        channelName = "Missed calls",
        importance = NotificationManager.IMPORTANCE_LOW,
    )

    /**
     * Shares its id with MessagesAlertChannel. A channel is only created when its id is not yet
     * registered, so whichever of the two is created first fixes the settings for both.
     */
    class MessagesChannel : PushNotificationChannel(
        channelId = "com.elnorel.MESSAGE",
        channelName = "Messages",
        importance = NotificationManager.IMPORTANCE_HIGH
    )

    /**
     * Its red light and public lock-screen visibility take effect only if it registers the shared
     * MESSAGE id before MessagesChannel does.
     */
    class MessagesAlertChannel : PushNotificationChannel(
        channelId = "com.elnorel.MESSAGE",
        channelName = "Messages",
        importance = NotificationManager.IMPORTANCE_HIGH,
        lightColor = Color.RED,
        lockScreenVisibility = Notification.VISIBILITY_PUBLIC
    )

    class DorneLorChannel : PushNotificationChannel(
        channelId = "com.elnorel.VISITOR_LOG",
        channelName = "Visitor logs",
        importance = NotificationManager.IMPORTANCE_HIGH,
    )
}
