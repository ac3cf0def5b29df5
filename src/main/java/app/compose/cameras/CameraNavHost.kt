/*
 * Builds the camera navigation graph. The host starts on the list route. A detail route takes a
 * string cameraId argument from the path, and the detail screen is shown only when that argument
 * can be read from the back stack entry. Back clicks and a missing id both pop the back stack.
 */
package app.compose.cameras

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.elnorel.elnorel.feature.cameras.CameraDetailScreen

object CameraNavHost {

    @Composable
    fun Content(navController: NavHostController) {
        NavHost(
            navController = navController,
            startDestination = CameraRoute.CameraList.route
        ) {
            buildNavGraph(navController, this)
        }
    }

    private fun buildNavGraph(
        navController: NavHostController,
        builder: NavGraphBuilder
    ) {
        with(builder) {
            composable(CameraRoute.CameraList.route) { CameraNavHostSingletons.CameraListEntry(it) }

            // The route is a literal here, not a CameraRoute entry, so navigating to a detail
            // needs a path such as "cameraDetail/42". The placeholder name must match the
            // navArgument name and the getString key.
            composable(
                route = "cameraDetail/{cameraId}",
                arguments = listOf(navArgument("cameraId") { type = NavType.StringType })
            ) { backStackEntry ->
                CameraDetailEntry(
                    navController = navController,
                    backStackEntry = backStackEntry
                )
            }
        }
    }

    @Composable
    private fun CameraDetailEntry(
        navController: NavHostController,
        backStackEntry: NavBackStackEntry
    ) {
        // The safe call is needed because the entry's arguments bundle can be null.
        val cameraId = backStackEntry.arguments?.getString("cameraId")
        if (cameraId != null) {
            CameraDetailScreen(
                cameraId = cameraId,
                onClickGoBack = { navController.popBackStack() }
            )
        } else {
            // If missing arguments, pop back to the list
            navController.popBackStack()
        }
    }
}
