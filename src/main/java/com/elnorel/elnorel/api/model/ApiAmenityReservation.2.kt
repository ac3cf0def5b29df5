package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.domain.model.BmxReservation
import java.util.GregorianCalendar

/**
 * Throws ClassCastException unless startTime and endTime are GregorianCalendar instances; feeCents
 * is passed on as its decimal string.
 */
fun BmxReservation.toApiAmenityReservation(): ApiAmenityReservation {
    return ApiAmenityReservation(
        name = reservationName,
        startTime = startTime as GregorianCalendar,
        endTime = endTime as GregorianCalendar,
        maxOccupancy = maxOccupancy,
        feeCents = "${feeCents}",
        keychainId = keychainId,
        virtualKeyCount = virtualKeyCount,
        instructions = instructions,
        keySchedule = keySchedule)
}
