package com.elnorel.elnorel.model.domain

import com.elnorel.elnorel.domain.model.ReservationOwner
import androidx.annotation.Keep

import com.elnorel.elnorel.model.dto.Device

/**
 * Base map with no reservations and no mapped device; subclasses override these members.
 */
@Keep
open class BmxBaseReservationDeviceMap(
    val reservationOwner: ReservationOwner,
    val deviceId: String,
    val timeSpans: List<BmxReservationTimeSpan>,
) {
    /**
     * Defaults to an empty list; subclasses that hold reservations override it.
     */
    open val bmxReservations: List<BmxReservation>
        get() = listOf()

    open val mappedDevice: Device?
        get() = null

    /**
     * Always false here; subclasses with reservations override it.
     */
    open fun hasReservation() = false
}
