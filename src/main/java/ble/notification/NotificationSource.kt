package ble.notification

import app.notification.NotificationCounters

/**
 * An advertisement that carries the lock's notification counters (at generalNotificationIndexRange):
 * a change tells that the lock has news (events, access codes) to read.
 */
interface NotificationSource {
    val generalNotificationIndexRange: IntRange
    val productId: NotificationCounters
}
