package com.elnorel.elnorel.domain.model

/**
 * What an access point's chip and detail sheet show: open, closed until a time, or reserved.
 * Times are epoch milliseconds.
 */
sealed class AccessPointStatus {

    data class OpenStatus(val isOpen: Boolean) : AccessPointStatus()

    data class ClosedStatus(val openTime: Long, val timeLabel: String) : AccessPointStatus()

    data class Reserved(
        val isOwnReservation: Boolean,
        val isActive: Boolean,
        val reservationTime: Long,
        val endTime: Long,
        val nextOpenTime: Long
    ) : AccessPointStatus()
}
