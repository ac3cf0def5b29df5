/*
 * Holds composable lambdas that render the reservation day selection screen from sample
 * reservation state, varying the flag passed to buildReservationState and the month load state,
 * plus a theme-tinted chevron icon.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.feature.amenity.reservation.ReservationDaySelectionState.MonthLoadState
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableMonth
import app.amenity.preview.SampleAmenityData
import app.theme.ButterflyThemeAccessor

object ReservationDaySelectionSingletons {

    // Preview content for the screen, with no-op callbacks.
    private val selectedDayLambda: @Composable () -> Unit = {
        ReservationDaySelectionScreen(SampleAmenityData.buildReservationState(true), {}, {}, {})
    }

    /**
     * Differs from the lambda above only in passing false instead of true to
     * buildReservationState.
     */
    private val unselectedDayLambda: @Composable () -> Unit = {
        ReservationDaySelectionScreen(SampleAmenityData.buildReservationState(false), {}, {}, {})
    }

    /**
     * Overrides the sample state with a loaded, default-constructed month and an empty reservable
     * day list.
     */
    private val monthLambda: @Composable () -> Unit = {
        val reservationState = SampleAmenityData.buildReservationState(false).copy(
            monthLoadState = MonthLoadState.MonthLoadStateLoaded(BmxReservableMonth()),
            reservableDays = emptyList()
        )
        ReservationDaySelectionScreen(reservationState, {}, {}, {})
    }

    /**
     * Keeps the month in the loading state, again with no reservable days.
     */
    private val emptyMonthLambda: @Composable () -> Unit = {
        val reservationState = SampleAmenityData.buildReservationState(false).copy(
            monthLoadState = MonthLoadState.MonthLoadStateLoading,
            reservableDays = emptyList()
        )
        ReservationDaySelectionScreen(reservationState, {}, {}, {})
    }

    /**
     * Only public member; the icon passes null as its content description and takes its tint from
     * the theme's icon tint color.
     */
    val chevronIconLambda: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronRight, null, tint = ButterflyThemeAccessor.colors.iconTint())
    }
}
