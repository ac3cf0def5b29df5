package notification

import ble.notification.NotificationSource
import codec.ByteUtils

/**
 * The notification counter of an advertisement payload: the two bytes at
 * generalNotificationIndexRange, little-endian.
 */
interface CounterSource : NotificationSource {
    fun bytes(): ByteArray

    val notificationCounter: UShort
        get() = ByteUtils.unsignedShortLE(bytes()[generalNotificationIndexRange.first], bytes()[generalNotificationIndexRange.last]).toUShort()
}
