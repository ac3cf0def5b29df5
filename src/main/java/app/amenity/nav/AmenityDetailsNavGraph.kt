/*
 * Runs a four-step amenity flow (details, day selection, time selection, review) as routes in one
 * NavHost, with the amenity id shared by every step. The reservation view model is scoped to the
 * day-selection back stack entry, and the time and review steps look that entry up so all booking
 * steps share one instance. Back, edit and discard actions pop to a named earlier route rather
 * than navigating forward again. onFinish leaves the flow from details and review.
 */
package app.amenity.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elnorel.elnorel.feature.amenity.details.AmenityDetailsScreen
import com.elnorel.elnorel.feature.amenity.reservation.AmenityReservationSharedViewModel
import com.elnorel.elnorel.feature.amenity.reservation.ReservationDaySelectionScreen
import com.elnorel.elnorel.feature.amenity.reservation.ZalraNiaScreen
import com.elnorel.elnorel.feature.amenity.reservation.ReservationTimeSelectionScreen
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/**
 * When no controller is passed, a fresh one is remembered here; passing one lets the caller
 * observe or drive the flow.
 */
@Composable
fun AmenityDetailsNavGraph(
    amenityId: String,
    onFinish: () -> Unit,
    navController: NavHostController = rememberNavController(),
) {
    NavHost(
        navController = navController,
        startDestination = AmenityDetailsNavSpec.DESTINATION_DETAILS,
        route = "amenity_details_graph",
    ) {
        composable(route = AmenityDetailsNavSpec.DESTINATION_DETAILS) {
            AmenityDetailsScreen(
                amenityId = amenityId,
                onNavigateBack = onFinish,
                onClickReserve = { navController.navigate(AmenityDetailsNavSpec.DESTINATION_DAY_SELECTION) },
            )
        }
        // Without an explicit owner, koinViewModel scopes the view model to this back stack entry,
        // so it lives while day selection stays on the stack.
        composable(route = AmenityDetailsNavSpec.DESTINATION_DAY_SELECTION) {
            val sharedViewModel = koinViewModel<AmenityReservationSharedViewModel>(
                parameters = { daySelectionQualifier(amenityId) }
            )
            ReservationDaySelectionScreen(
                sharedViewModel = sharedViewModel,
                onNavigateBack = { navController.popBackStack(AmenityDetailsNavSpec.DESTINATION_DETAILS, false) },
                onDaySelected = { navController.navigate(AmenityDetailsNavSpec.DESTINATION_TIME_SELECTION) }
            )
        }
        composable(route = AmenityDetailsNavSpec.DESTINATION_TIME_SELECTION) { entry ->
            // The view model lives on the day-selection entry so all booking steps share it
            val dayEntry = remember(entry) {
                // getBackStackEntry throws if day selection is not on the stack. Time selection is
                // reached only from day selection, so that entry is always below it.
                navController.getBackStackEntry(AmenityDetailsNavSpec.DESTINATION_DAY_SELECTION)
            }
            // The parameters are used only when Koin first creates the view model. Day selection
            // has already created it, so the existing instance with its chosen day is returned.
            ReservationTimeSelectionScreen(
                sharedViewModel = koinViewModel<AmenityReservationSharedViewModel>(
                    viewModelStoreOwner = dayEntry,
                    parameters = { timeQualifier(amenityId) }
                ),
                onNavigateBack = { navController.popBackStack() },
                onTimeSelected = { navController.navigate(AmenityDetailsNavSpec.DESTINATION_REVIEW) },
                onDiscard = {
                    navController.popBackStack(
                        route = AmenityDetailsNavSpec.DESTINATION_DETAILS,
                        inclusive = false
                    )
                }
            )
        }
        composable(route = AmenityDetailsNavSpec.DESTINATION_REVIEW) { entry ->
            val dayEntry = remember(entry) {
                navController.getBackStackEntry(
                    route = AmenityDetailsNavSpec.DESTINATION_DAY_SELECTION
                )
            }
            // Edit date and edit time pop back to entries that stay on the stack, so the shared
            // view model and earlier choices remain. Discard pops day selection too, which clears
            // that entry's view model and its draft.
            ZalraNiaScreen(
                sharedViewModel = koinViewModel<AmenityReservationSharedViewModel>(
                    viewModelStoreOwner = dayEntry,
                    parameters = { reviewQualifier(amenityId) }
                ),
                onNavigateBack = { navController.popBackStack() },
                onEditDate = {
                    navController.popBackStack(
                        route = AmenityDetailsNavSpec.DESTINATION_DAY_SELECTION,
                        inclusive = false
                    )
                },
                onEditTime = {
                    navController.popBackStack(
                        route = AmenityDetailsNavSpec.DESTINATION_TIME_SELECTION,
                        inclusive = false
                    )
                },
                onDiscard = {
                    navController.popBackStack(
                        route = AmenityDetailsNavSpec.DESTINATION_DETAILS,
                        inclusive = false
                    )
                },
                onFinish = onFinish,
            )
        }
    }
}

/**
 * All three helpers build the same holder containing only the amenity id.
 */
private fun daySelectionQualifier(amenityId: String): ParametersHolder = parametersOf(amenityId)

private fun timeQualifier(amenityId: String): ParametersHolder = parametersOf(amenityId)

private fun reviewQualifier(amenityId: String): ParametersHolder = parametersOf(amenityId)

/**
 * Routes must be unique within the graph; details is the start destination and the common pop
 * target.
 */
private object AmenityDetailsNavSpec {
    const val DESTINATION_DETAILS = "amenity_details/details"
    const val DESTINATION_DAY_SELECTION = "amenity_details/booking/day"
    const val DESTINATION_TIME_SELECTION = "amenity_details/booking/time"
    const val DESTINATION_REVIEW = "amenity_details/booking/review"
}
