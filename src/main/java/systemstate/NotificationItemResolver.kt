package systemstate

/** The notification callbacks under the names that the item resolver gives them. */
typealias CallStatusHandler = notification.CallStatusHandler
typealias ItemResolvedListener = notification.ItemResolvedListener
typealias NotificationItemResolver = notification.NotificationItemResolver
