/*
 * Plain values for the shared reservation view model, in the order a booking runs: page months and
 * pick a day, then filter and toggle timeslots, then clear, submit or dismiss.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableTimeslot

/**
 * What the reservation day and time screens send to
 * [AmenityReservationSharedViewModel.handleUiEvent].
 */
sealed interface BookingSharedUiEvent {
    data object ShowNextMonth : BookingSharedUiEvent
    data object ShowPreviousMonth : BookingSharedUiEvent
    data class SelectDay(val day: BmxReservableDay) : BookingSharedUiEvent
    /**
     * The duration filter is a whole number of hours.
     */
    data class DurationFilter(val hours: Int) : BookingSharedUiEvent
    data class ToggleTimeslot(val timeslot: BmxReservableTimeslot) : BookingSharedUiEvent
    data object ClearSelection : BookingSharedUiEvent
    data object SubmitRequest : BookingSharedUiEvent
    data object Dismiss : BookingSharedUiEvent
}
