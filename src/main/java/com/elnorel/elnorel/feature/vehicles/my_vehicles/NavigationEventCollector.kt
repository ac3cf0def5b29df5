/*
 * Turns each navigation event collected from the view model into a NavController navigation. The
 * vehicle is handed on through the current back stack entry's saved state under "vehicle".
 */
package com.elnorel.elnorel.feature.vehicles.my_vehicles

import androidx.navigation.NavController

import kotlinx.coroutines.flow.FlowCollector

internal class NavigationEventCollector(
    private val controller: NavController
) : FlowCollector<MyVehiclesNavigation> {
    override suspend fun emit(value: MyVehiclesNavigation) {
        handleNavigation(value)
    }

    private suspend fun handleNavigation(event: MyVehiclesNavigation) {
        when (event) {
            is MyVehiclesNavigation.AddVehicle -> {
                // The key is cleared first so the editor cannot pick up a vehicle left there by an
                // earlier detail navigation.
                controller.currentBackStackEntry?.savedStateHandle?.set("vehicle", null)
                controller.navigate("vehicles/editor") {
                    launchSingleTop = true
                }
            }
            is MyVehiclesNavigation.VehicleDetail -> {
                controller.currentBackStackEntry?.savedStateHandle?.set("vehicle", event.vehicle)
                controller.navigate("vehicles/detail") {
                    launchSingleTop = true
                }
            }
        }
    }
}
