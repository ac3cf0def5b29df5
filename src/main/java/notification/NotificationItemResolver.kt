package notification

/** Turns a push message's data into notification items, which it hands to [itemResolvedListener]. */
interface NotificationItemResolver {
    var itemResolvedListener: ItemResolvedListener?
    fun resolve(data: Map<String, String>)
}
