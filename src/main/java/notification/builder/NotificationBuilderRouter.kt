/*
 * Chooses which builder renders a notification item by checking its runtime type. Incoming-call,
 * message and delivery pickup-PIN items get their dedicated builders, and every other item falls
 * back to the default builder. Each builder is created lazily the first time it is selected, then
 * reused by that router instance, so later items of the same type share one builder object.
 */
package notification.builder

import com.elnorel.elnorel.core.notification.item.DeliveryPickupPinNotification
import com.elnorel.elnorel.core.notification.item.IncomingCallNotification
import com.elnorel.elnorel.core.notification.item.MessageNotification
import notification.model.NotificationItem

class NotificationBuilderRouter : NotificationBuilderProvider {
    private val incomingCallBuilder: IncomingCallNotificationBuilder by lazy {
        createIncomingCallBuilder()
    }
    private val messageBuilder: MessageNotificationBuilder by lazy {
        createMessageBuilder()
    }
    private val pickupPinBuilder: PickupPinNotificationBuilder by lazy {
        createPickupPinBuilder()
    }
    private val defaultBuilder: DefaultNotificationBuilder by lazy {
        createDefaultBuilder()
    }

    private fun createDefaultBuilder(): DefaultNotificationBuilder {
        return DefaultNotificationBuilder()
    }

    private fun createMessageBuilder(): MessageNotificationBuilder {
        return MessageNotificationBuilder()
    }

    private fun createIncomingCallBuilder(): IncomingCallNotificationBuilder {
        return IncomingCallNotificationBuilder()
    }

    private fun createPickupPinBuilder(): PickupPinNotificationBuilder {
        return PickupPinNotificationBuilder()
    }

    /**
     * The checks run in order and the first match wins, so an item that matches more than one type
     * goes to the earlier builder.
     */
    override fun select(item: NotificationItem): NotificationBuilder {
        if (item is IncomingCallNotification) {
            return incomingCallBuilder
        }
        if (item is MessageNotification) {
            return messageBuilder
        }
        if (item is DeliveryPickupPinNotification) {
            return pickupPinBuilder
        }

        return defaultBuilder
    }
}
