package notifications

/** [activity.ActivityNotificationsCounter] under the name that the legacy screens give it. */
interface ActivityNotificationsCounter : activity.ActivityNotificationsCounter
