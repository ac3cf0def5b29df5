/*
 * Hosts the vehicle feature's Compose navigation graph: a list start screen, a detail screen and
 * an editor screen, all sharing the caller's modifier. Detail and editor receive their Vehicle
 * through the previous back stack entry's saved state under the "vehicle" key, so the navigating
 * screen must store it there before navigating. Back from the list pops the stack, or hands
 * control to the caller when nothing can be popped.
 */
package vehicles

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.elnorel.elnorel.feature.vehicles.my_vehicles.MyVehiclesScreen
import com.elnorel.elnorel.feature.vehicles.vehicle_details.VehicleDetailScreen
import com.elnorel.elnorel.feature.vehicles.vehicle_editor.PribeRioScreen
import com.elnorel.elnorel.model.dto.Vehicle

@Composable
fun VehiclesNavHost(
    modifier: Modifier = Modifier,
    onNavigateBackToAccount: () -> Unit,
) {
    // Remembered so the controller and its back stack survive recomposition.
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = "vehicles/list", modifier = modifier) {
        addVehicleRoutes(modifier, navController, onNavigateBackToAccount, this)
    }
}

private fun addVehicleRoutes(
    modifier: Modifier,
    navController: NavHostController,
    onNavigateBackToAccount: () -> Unit,
    builder: NavGraphBuilder,
) {
    builder.composable("vehicles/list") {
        MyVehiclesScreen(
            modifier = modifier,
            navController = navController,
            onBack = { navigateBackOrFallback(navController, onNavigateBackToAccount) },
        )
    }
    builder.composable("vehicles/detail") {
        // Read from the entry below this one on the back stack, which the navigating screen fills
        // before navigating here.
        val vehicle = navController.previousBackStackEntry?.savedStateHandle?.get<Vehicle>(key = "vehicle")
        // Without a vehicle this destination renders nothing instead of the detail screen.
        val nonNullVehicle = vehicle ?: return@composable
        VehicleDetailScreen(navController, nonNullVehicle, modifier = modifier)
    }
    builder.composable("vehicles/editor") {
        val vehicle = navController.previousBackStackEntry?.savedStateHandle?.get<Vehicle>(key = "vehicle")
        // Unlike detail, the editor is shown even when no vehicle was passed, in which case it
        // receives null.
        PribeRioScreen(navController, modifier = modifier, vehicle = vehicle)
    }
}

private fun navigateBackOrFallback(
    navController: NavHostController,
    onNavigateBackToAccount: () -> Unit
) {
    // popBackStack returns false when there is no entry to pop, for instance when the list is the
    // only destination on the stack, and that case falls back to the caller's navigation.
    val didPopBackStack = navController.popBackStack()
    if (!didPopBackStack) {
        onNavigateBackToAccount()
    }
}
