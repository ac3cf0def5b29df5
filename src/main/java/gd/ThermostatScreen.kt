/*
 * Sets up a navigation host with three routes that share one controller. The temperature screen is
 * the start destination and is the only one given the back action from outside. The settings
 * screen also gets the controller, so it can move on by itself. Leaving settings or schedule pops
 * that screen, which returns to the temperature screen below it.
 */
package gd

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleScreen
import com.elnorel.elnorel.feature.thermostat.thermostat_temperature.ThermostatTemperatureScreen
import thermostat.ThermostatSettingsScreen

/**
 * The thermostat's screens: the temperature screen first, from which its settings and its schedule
 * open ("thermostat/settings", "thermostat/schedule"). Back from the temperature screen is onBack.
 */
@Composable
fun ThermostatScreen(
    buildingId: String,
    unitId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
) {
    // Remembered, so recomposition keeps the same controller and its back stack instead of
    // resetting to the start route.
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = "thermostat/temperature",
        modifier = modifier,
    ) {
        composable("thermostat/temperature") {
            // As the start destination it has nothing below it to pop, so going back here leaves
            // the whole thermostat flow.
            ThermostatTemperatureScreen(
                navController = navController,
                buildingId = buildingId,
                unitId = unitId,
                onNavigateBack = onBack,
            )
        }
        composable("thermostat/settings") {
            ThermostatSettingsScreen(
                navController = navController,
                onNavigateBack = { navController.popBackStack() },
            )
        }
        composable("thermostat/schedule") {
            // Gets the building and unit ids but no controller, so its only navigation is going
            // back.
            ThermostatScheduleScreen(
                buildingId = buildingId,
                unitId = unitId,
                onNavigateBack = { navController.popBackStack() },
            )
        }
    }
}
