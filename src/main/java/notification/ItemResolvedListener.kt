package notification

import notification.model.NotificationItem

/** Told by the resolvers when a push becomes a notification to post, or one to take down. */
interface ItemResolvedListener {
    fun onItemResolved(item: NotificationItem)
    fun onNotificationCancelled(id: Int)

    /** The call handler's name for [onNotificationCancelled]. */
    fun onItemRemoved(id: Int) = onNotificationCancelled(id)
}
