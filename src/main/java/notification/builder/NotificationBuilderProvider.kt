package notification.builder

import notification.model.NotificationItem

/** Picks the builder for an item. */
interface NotificationBuilderProvider {
    fun select(item: NotificationItem): NotificationBuilder

    /** The push manager's name for [select]. */
    fun provide(item: NotificationItem): NotificationBuilder = select(item)
}
