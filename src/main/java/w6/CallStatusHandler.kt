package w6

/** The notification callbacks under the names that the call handler gives them. */
typealias CallStatusHandler = notification.CallStatusHandler
typealias ItemResolvedListener = notification.ItemResolvedListener
