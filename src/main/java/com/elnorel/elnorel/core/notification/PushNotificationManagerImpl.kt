/*
 * Posts and cancels system notifications for push payloads. show() strips null values and hands
 * the map to the resolver. The resolver reports back through the listener installed in init, which
 * creates the item's channel if needed, checks the notification permission, logs diagnostics and
 * posts the built notification under the item's id. Cancellation comes through the same listener
 * and removes the notification by id. Failures at each stage are logged and reported rather than
 * thrown to the caller.
 */
package com.elnorel.elnorel.core.notification

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import analytics.events.ErrorUtils
import logging3.AppLogger
import notification.builder.NotificationBuilderProvider
import notification.settings.NotificationHelper
import push.PushNotificationManager
import items.NotificationItem
import resolver.ItemResolvedListener
import resolver.NotificationItemResolver

@Keep
class PushNotificationManagerImpl(
    private val context: Context,
    private val notificationManager: NotificationManagerCompat,
    private val notificationItemResolver: NotificationItemResolver,
    private val notificationBuilderProvider: NotificationBuilderProvider
) : PushNotificationManager {

    /**
     * show() ignores any result of resolve(), so items are posted only through the listener
     * assigned here.
     */
    init {
        notificationItemResolver.itemResolvedListener = object : ItemResolvedListener {
            override fun onItemResolved(item: NotificationItem) {
                // The channel has to exist before notify(), so it is created from the item's
                // channel settings on first use; a channel already registered is left as it is.
                if (!notificationChannelExists(item.channel().channelId)) {
                    createChannel(item.channel())
                }

                // Log notification details
                AppLogger.callLogger.logInfo(
                    "PushNotificationManager",
                    "Notify: {type: ${item.javaClass.simpleName}, id: ${item.id}, title: ${item.title()}, message: ${item.message()}"
                )

                // Anything thrown while checking, building or posting is logged and reported, so a
                // bad item does not propagate back to the resolver.
                try {
                    // Explicitly check POST_NOTIFICATIONS permission before posting
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        AppLogger.callLogger.logWarningMessage(
                            "PushNotificationManager",
                            "Notification NOT posted (id: ${item.id}, type: ${item.javaClass.simpleName}): " +
                                "POST_NOTIFICATIONS permission not granted"
                        )
                        // Leaves onItemResolved without posting; below Android 13 this runtime
                        // check is not made.
                        return
                    }
                    diagnosticLogging(item)
                    // Posting again with an id already shown replaces that notification; the
                    // builder chosen for this item produces the Notification.
                    notificationManager.notify(
                        item.id,
                        notificationBuilderProvider.provide(item).build(context, item)
                    )
                } catch (e: Exception) {
                    AppLogger.callLogger.logErrorMessage(
                        "PushNotificationManager",
                        "Notification FAILED to post (id: ${item.id}, type: ${item.javaClass.simpleName}): ${e.message}"
                    )
                    ErrorUtils.reportError(e, "PushNotificationManager")
                }
            }

            override fun onNotificationCancelled(id: Int) {
                AppLogger.callLogger.logInfo("PushNotificationManager", "Remove notification with id: $id")
                // Cancels by the same id that notify() used, so it removes the item posted under
                // that id.
                notificationManager.cancel(id)
            }
        }
    }

    /**
     * Logs diagnostic details that may explain why a notification is not delivered: whether
     * notifications are enabled, the channel importance, full-screen intent availability and
     * the current interruption filter (DND).
     */
    private fun diagnosticLogging(item: NotificationItem) {
        // Wrapped so that a failure in diagnostics is only logged and never stops the notification
        // from being posted.
        runCatching {
            AppLogger.callLogger.logInfo(
                "PushNotificationManager",
                "areNotificationsEnabled: ${notificationManager.areNotificationsEnabled()}"
            )

            // Null when no channel with this id is registered, which then logs as null next to the
            // importance the channel class expects.
            val channelImportance = notificationManager.getNotificationChannel(item.channel().channelId)?.importance
            AppLogger.callLogger.logInfo(
                "PushNotificationManager",
                "Channel importance: $channelImportance (expected ${item.channel().importance})"
            )

            if (!NotificationHelper.canUseFullScreenIntent(context)) {
                AppLogger.callLogger.logWarningMessage(
                    "PushNotificationManager",
                    "canUseFullScreenIntent: false - full-screen incoming-call UI is suppressed by the OS " +
                        "(USE_FULL_SCREEN_INTENT not granted on Android 14+)"
                )
            }

            // The interruption filter is read from the system NotificationManager only when
            // notification policy access is granted.
            val systemNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (systemNotificationManager.isNotificationPolicyAccessGranted) {
                // Any value other than the four listed constants logs as
                // INTERRUPTION_FILTER_UNKNOWN.
                val interruptionFilterName = when (systemNotificationManager.currentInterruptionFilter) {
                    NotificationManager.INTERRUPTION_FILTER_ALL -> "INTERRUPTION_FILTER_ALL"
                    NotificationManager.INTERRUPTION_FILTER_PRIORITY -> "INTERRUPTION_FILTER_PRIORITY"
                    NotificationManager.INTERRUPTION_FILTER_ALARMS -> "INTERRUPTION_FILTER_ALARMS"
                    NotificationManager.INTERRUPTION_FILTER_NONE -> "INTERRUPTION_FILTER_NONE"
                    else -> "INTERRUPTION_FILTER_UNKNOWN"
                }
                AppLogger.callLogger.logInfo("PushNotificationManager", "Interruption filter (DND): $interruptionFilterName")
            } else {
                AppLogger.callLogger.logInfo(
                    "PushNotificationManager",
                    "Notification policy access not granted; skipping interruption filter diagnostic"
                )
            }
        }.onFailure { exception ->
            AppLogger.callLogger.logInfo("PushNotificationManager", "Notification diagnostics failed: $exception")
        }
    }

    /**
     * Checks the id only; settings are not compared, so editing a PushNotificationChannel does not
     * recreate an existing channel.
     */
    private fun notificationChannelExists(channelId: String): Boolean {
        return notificationManager.getNotificationChannel(channelId) != null
    }

    /**
     * Каждое нотификейшен имеет канал, в который оно будет кидаться поэтому здесь нам нужно
     * удостовериться что необходимый канал был создан перед тем, как будет посылать нотификейшен
     */
    private fun createChannel(channel: PushNotificationChannel) {
        AppLogger.callLogger.logInfo("PushNotificationManager", "Create channel: ${channel.channelId}")
        NotificationChannel(
            channel.channelId,
            channel.channelName,
            channel.importance,
        ).also { notificationChannel ->
            notificationChannel.enableLights(channel.enableLights)
            notificationChannel.enableVibration(channel.enableVibration)
            notificationChannel.lightColor = channel.lightColor
            notificationChannel.setShowBadge(channel.showBadge)
            notificationChannel.lockscreenVisibility = channel.lockScreenVisibility
            // Only the incoming-call channel gets a custom sound, vibration pattern and audio
            // attributes; the others keep the system defaults for these.
            if (channel is PushNotificationChannel.IncomingCallChannel) {
                notificationChannel.vibrationPattern = channel.vibrationPattern
                notificationChannel.setSound(
                    channel.sound,
                    channel.audioAttributes
                )
            }

            // Registering an id that already exists does not change its sound or vibration, so
            // these settings take effect only on the first creation.
            notificationManager.createNotificationChannel(notificationChannel)
            AppLogger.callLogger.logInfo("PushNotificationManager", "Channel with id ${notificationChannel.id} was created!")
        }
    }

    override fun show(data: Map<String, String?>) {
        // Null values are dropped so the resolver receives only String values; for example
        // {type=call, image=null} becomes {type=call}. Exceptions from resolve() are logged and
        // reported instead of propagating.
        runCatching { notificationItemResolver.resolve(buildMap { data.forEach { (key, value) -> if (value != null) put(key, value) } }) }
            .onFailure {
                AppLogger.callLogger.logErrorMessage(
                    "PushNotificationManager",
                    "Can't show notification because of exception: ${it.message}"
                )
                ErrorUtils.reportError(it, "PushNotificationManager")
            }
    }
}
