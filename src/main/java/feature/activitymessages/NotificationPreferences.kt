/*
 * Groups the door-open and message notification preferences into one value.
 */
package feature.activitymessages

data class NotificationPreferences(
    val doorOpenPreference: DoorOpenPreference,
    val messagesPreferences: MessagesPreferences
)
