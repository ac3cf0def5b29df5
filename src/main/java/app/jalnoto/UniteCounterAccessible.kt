package app.jalnoto

import app.notification.NotificationCounters

/** An advertisement that carries the Unite lock's counters (its general counter counts its events). */
interface UniteCounterAccessible {
    val counters: NotificationCounters
}
