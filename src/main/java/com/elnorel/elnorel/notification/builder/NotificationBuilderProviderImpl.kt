/*
 * Picks the builder for a notification by its runtime type. Incoming calls and messages get their
 * own builders, and any other type gets the default builder.
 */
package com.elnorel.elnorel.notification.builder

import com.elnorel.elnorel.notification.item.IncomingCallNotification
import com.elnorel.elnorel.notification.item.MessageNotification
import com.elnorel.elnorel.notification.item.Notification2

class NotificationBuilderProviderImpl: NotificationBuilderProvider {

    /**
     * Each builder is created on the first request for its kind and the same instance is returned
     * afterwards.
     */
    private val incomingCallNotificationBuilder by lazy { IncomingCallNotificationBuilder() }
    private val messageNotificationBuilder by lazy { MessageNotificationBuilder() }
    private val defaultNotificationBuilder by lazy { DefaultNotificationBuilder() }

    override fun builderFor(item: Notification2): NotificationBuilder {
        return when (item) {
            is IncomingCallNotification -> incomingCallNotificationBuilder
            is MessageNotification -> messageNotificationBuilder
            else -> defaultNotificationBuilder
        }
    }
}
