/*
 * Holds everything the booking screens share in one data class: the amenity with its fee strategy
 * and time zone, the chosen month and its load state, a duration filter with its days, the chosen
 * day and timeslots, and the submission outcome. Every field has a default, so
 * BookingSharedViewState() is the empty starting state. All fields are vals, so any update needs
 * copy. Month loading and submission are sealed states, and only their Loaded and Success cases
 * hold a result.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import app.support.DateTimeUtils
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableMonth
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableTimeslot
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import java.util.Calendar
import java.util.TimeZone

data class BookingSharedViewState(
    val amenity: BmxAmenitySpace? = null,
    val feeStrategy: AmenityReservationsFeeStrategiesEnum? = null,
    val timeZoneId: String? = null,
    val isLoadingAmenity: Boolean = false,
    val selectedMonth: Calendar? = null,
    val monthLoadState: MonthLoadState = MonthLoadState.MonthLoadStateIdle,
    val durationFilterHours: Int = 0,
    val filteredDays: List<BmxReservableDay> = emptyList(),
    val selectedDay: BmxReservableDay? = null,
    val selectedTimeslots: List<BmxReservableTimeslot> = emptyList(),
    val isTimeslotSelectionGapped: Boolean = false,
    val submissionState: SubmissionState = SubmissionState.SubmissionStateIdle,
) {
    // Time zone of the amenity, resolved from its time zone id
    val timeZone: TimeZone
        get() = DateTimeUtils.getTimeZoneOrDefault(timeZoneId)

    /**
     * Idle is the default before any month is requested, and each case overrides toString with a
     * short name.
     */
    sealed interface MonthLoadState {
        data object MonthLoadStateIdle : MonthLoadState {
            override fun toString(): String = "Idle"
        }

        data object MonthLoadStateLoading : MonthLoadState {
            override fun toString(): String = "Loading"
        }

        // This toString embeds the month's own toString, so its length follows that type's
        // content.
        data class MonthLoadStateLoaded(val month: BmxReservableMonth) : MonthLoadState {
            override fun toString(): String = "Loaded(month=$month)"
        }

        data object MonthLoadStateError : MonthLoadState {
            override fun toString(): String = "Error"
        }
    }

    /**
     * Sealed, so a when over it is exhaustive; only the Success case carries data.
     */
    sealed interface SubmissionState {
        data object SubmissionStateIdle : SubmissionState {
            override fun toString(): String = "Idle"
        }

        data object SubmissionStateSubmitting : SubmissionState {
            override fun toString(): String = "Submitting"
        }

        /**
         * The toString embeds the reservation's own toString.
         */
        data class SubmissionStateSuccess(val reservation: BmxReservation) : SubmissionState {
            override fun toString(): String = "Success(reservation=$reservation)"
        }

        data object SubmissionStateError : SubmissionState {
            override fun toString(): String = "Error"
        }
    }
}
