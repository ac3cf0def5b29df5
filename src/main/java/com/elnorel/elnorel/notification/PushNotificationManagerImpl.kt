/*
 * Turns push payloads into system notifications. show passes the raw map to the resolver, and the
 * listener registered in init receives each resolved item or removed id. For a resolved item, the
 * listener makes sure the item's channel exists, logs the item and checks the notification
 * permission on Android 13 and later. It then builds the notification through the builder provider
 * and posts it under the item's id. A removal cancels the notification with that id.
 */
package com.elnorel.elnorel.notification

import android.app.NotificationChannel
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import t5.PushNotificationManager
import v5.NotificationBuilderProvider
import x8.Logger
import y5.NotificationItem
import z5.ItemResolvedListener
import z5.NotificationItemResolver

@Keep
class PushNotificationManagerImpl(
    private val context: Context,
    private val notificationManager: NotificationManagerCompat,
    private val notificationItemResolver: NotificationItemResolver,
    private val notificationBuilderProvider: NotificationBuilderProvider
) : PushNotificationManager {

    init {
        notificationItemResolver.setItemResolvedListener(object : ItemResolvedListener {
            override fun onItemResolved(item: NotificationItem) {
                // Create channel if it doesn't exist
                if (!notificationChannelExists(item.channel().channelId)) {
                    createChannel(item.channel())
                }

                val logger = Logger.logger()
                logger.info(
                    TAG,
                    "Notify: " +
                            "{" +
                            "type: ${item::class.java.simpleName}, " +
                            "id: ${item.id}, " +
                            "title: ${item.title()}, " +
                            "message: ${item.message()}"
                )

                // An exception from the permission check, building or posting is logged and
                // swallowed, so it does not propagate out of onItemResolved.
                try {
                    // Ensure we have POST_NOTIFICATIONS permission on Android T+.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(
                            context, android.Manifest.permission.POST_NOTIFICATIONS,
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Without the permission this item is not posted, and only the warning is
                        // logged.
                        logger.warn(TAG, "Post Notifications permission not granted.")
                    } else {
                        // Build notification and notify
                        val notificationBuilder = notificationBuilderProvider.builderFor(item)
                        val notification = notificationBuilder.build(context, item)
                        // Posting under an id that is already shown replaces that notification.
                        // MessageNotification always uses 138, so a new message replaces the
                        // previous one.
                        notificationManager.notify(item.id, notification)
                    }
                } catch (e: Exception) {
                    logger.info(TAG, "Can't show notification because of $e")
                }
            }

            override fun onItemRemoved(id: Int) {
                Logger.logger().info(TAG, "Remove notification with id: $id")
                notificationManager.cancel(id)
            }
        })
    }

    /**
     * Creates notification channel.
     *
     * @param channel Channel's data.
     */
    private fun createChannel(channel: PushNotificationChannel) {
        val logger = Logger.logger()
        logger.info(TAG, "Create channel: ${channel.channelId}")

        val notificationChannel = NotificationChannel(channel.channelId, channel.channelName, channel.importance)
        notificationChannel.apply {
            enableLights(channel.enableLights)
            enableVibration(channel.enableVibration)
            lightColor = channel.lightColor
            setShowBadge(channel.showBadge)
            lockscreenVisibility = channel.lockScreenVisibility

            // Only call channels get the custom vibration pattern and a ringtone-usage sound.
            // Other channels keep the default sound.
            if (channel is PushNotificationChannel.CallChannel) {
                vibrationPattern = channel.vibrationPattern
                setSound(channel.sound, channel.audioAttributes)
            }
        }
        notificationManager.createNotificationChannel(notificationChannel)

        logger.info(TAG, "Channel with id ${notificationChannel.id} was created!")
    }

    /**
     * Catches Throwable rather than only Exception, so errors thrown while resolving the payload
     * are logged instead of reaching the caller.
     */
    override fun show(data: Map<String, String>) {
        try {
            notificationItemResolver.resolve(data)
        } catch (throwable: Throwable) {
            Logger.logger().error("Can't show notification because of exception: $throwable")
        }
    }

    private fun notificationChannelExists(id: String): Boolean {
        // getNotificationChannel returns null when no channel with that id has been created.
        return notificationManager.getNotificationChannel(id) != null
    }

    companion object {

        private const val TAG = "PushNotificationManager"
    }
}
