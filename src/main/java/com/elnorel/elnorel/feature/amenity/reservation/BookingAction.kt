/*
 * Defines the messages of the amenity booking flow as one sealed type, so a when over a
 * BookingAction must cover every case. Cases that change data carry the new value, and the data
 * objects carry none. The case names line up with fields of BookingSharedViewState: amenity, month
 * loading, duration filter, day, timeslots and submission.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import app.callback.Action
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableMonth
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableTimeslot
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import java.util.Calendar

sealed interface BookingAction : Action {
    /**
     * Carries the three amenity values the shared state holds. feeStrategy and timeZoneId may be
     * null, and the state's timeZone getter passes the id to DateTimeUtils.getTimeZoneOrDefault.
     */
    data class SetAmenity(
        val amenity: BmxAmenitySpace,
        val feeStrategy: AmenityReservationsFeeStrategiesEnum?,
        val timeZoneId: String?,
    ) : BookingAction

    data object SetIsLoadingAmenity : BookingAction

    data object SetAmenityLoadFailed : BookingAction

    data class SetSelectedMonth(val month: Calendar) : BookingAction

    data object SetMonthLoading : BookingAction

    /**
     * Carries the fetched month, matching MonthLoadStateLoaded, while SetMonthLoading and
     * SetMonthFailed are its payload-free siblings.
     */
    data class SetMonthLoaded(val month: BmxReservableMonth) : BookingAction

    data object SetMonthFailed : BookingAction

    /**
     * The shared state starts durationFilterHours at 0 before any filter is set.
     */
    data class SetDurationFilter(val hours: Int) : BookingAction

    data class SetSelectedDay(val day: BmxReservableDay) : BookingAction

    /**
     * Replaces the selection with a whole list rather than adding one slot.
     */
    data class SetSelectedTimeslots(val slots: List<BmxReservableTimeslot>) : BookingAction

    data class SetSubmissionState(
        val submissionState: BookingSharedViewState.SubmissionState
    ) : BookingAction

    data object ClearTimeslots : BookingAction
}
