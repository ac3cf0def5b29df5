/*
 * Base reservation-to-device mapping whose open methods report no reservation, an empty
 * reservation list and no device until a subclass overrides them.
 */
package com.elnorel.elnorel.domain.model

import androidx.annotation.Keep
import com.elnorel.elnorel.api.Device

@Keep
open class BmxBaseReservationDeviceMap(
    val reservationOwner: ReservationOwner,
    val deviceId: String,
    val timeSpans: List<BmxReservationTimeSpan>
) {
    open fun hasReservation(): Boolean = false
    open fun getBmxReservations(): List<BmxReservation> = emptyList()
    open fun getMappedDevice(): Device? = null
}
