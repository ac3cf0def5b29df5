package resolver

/** The notification callbacks under the names that the push manager gives them. */
typealias ItemResolvedListener = notification.ItemResolvedListener
typealias NotificationItemResolver = notification.NotificationItemResolver
