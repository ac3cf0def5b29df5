package items

/** The app's notification item under the name that these classes give it. */
typealias NotificationItem = notification.model.NotificationItem
