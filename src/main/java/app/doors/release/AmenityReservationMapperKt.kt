/*
 * Converts a domain amenity reservation into the API reservation object by passing its fields
 * through in constructor order.
 */
package app.doors.release

import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.dto.ApiAmenityReservation
import java.util.GregorianCalendar

fun BmxReservation.toApiAmenityReservation(): ApiAmenityReservation {
    // The casts throw ClassCastException if either time is a Calendar other than
    // GregorianCalendar; the fee in cents is passed on as its decimal string.
    return ApiAmenityReservation(
        name,
        startTime as GregorianCalendar,
        endTime as GregorianCalendar,
        maxOccupancy,
        feeCents.toString(),
        keychainId,
        virtualKeyCount,
        instructions,
        keySchedule,
    )
}
