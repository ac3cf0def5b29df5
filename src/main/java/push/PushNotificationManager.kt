package push

/** Shows the notification that a push message's data describes. */
interface PushNotificationManager {
    fun show(data: Map<String, String?>)
}
