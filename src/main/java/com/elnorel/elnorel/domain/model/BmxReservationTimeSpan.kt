/*
 * Reservation window from startTime to endTime, flagged when it blocks normal access.
 */
package com.elnorel.elnorel.domain.model

import androidx.annotation.Keep

@Keep
data class BmxReservationTimeSpan(
    val startTime: Long,
    val endTime: Long,
    val blocksNormalAccess: Boolean
)
