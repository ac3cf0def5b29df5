/*
 * Maps each reservation list filter to the ReservationStatus values it covers.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_list

import com.elnorel.elnorel.domain.model.ReservationStatus

enum class FilterSelection {
    ACTIVE {
        override fun asReservationStatuses(): List<ReservationStatus> {
            return listOf(ReservationStatus.SCHEDULED, ReservationStatus.REQUESTED, ReservationStatus.IN_PROGRESS)
        }
    },
    EXPIRED {
        override fun asReservationStatuses(): List<ReservationStatus> = listOf(ReservationStatus.COMPLETED)
    },
    ALL {
        // A one-element list holding null, not an empty list; the nullable element type is needed
        // only for this case.
        override fun asReservationStatuses(): List<ReservationStatus?> = listOf(null)
    };

    abstract fun asReservationStatuses(): List<ReservationStatus?>
}
