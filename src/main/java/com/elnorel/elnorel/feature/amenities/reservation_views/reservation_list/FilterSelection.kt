package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list

import com.elnorel.elnorel.domain.model.ReservationStatus

/**
 * Maps each list filter to the reservation statuses it stands for: ACTIVE covers scheduled,
 * requested and in-progress, and EXPIRED covers only completed.
 */
enum class FilterSelection {
    ACTIVE {
        override fun asReservationStatuses(): List<ReservationStatus?> {
            return listOf(
                ReservationStatus.SCHEDULED,
                ReservationStatus.REQUESTED,
                ReservationStatus.IN_PROGRESS
            )
        }
    },
    EXPIRED {
        override fun asReservationStatuses(): List<ReservationStatus?> {
            return listOf(ReservationStatus.COMPLETED)
        }
    },
    ALL {
        override fun asReservationStatuses(): List<ReservationStatus?> {
            // ALL returns a single null element, not an empty list, which is why the element type
            // is nullable.
            return listOf(null)
        }
    };

    abstract fun asReservationStatuses(): List<ReservationStatus?>
}
