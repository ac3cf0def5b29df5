package com.elnorel.elnorel.feature.vehicles.my_vehicles

import com.elnorel.elnorel.model.dto.Vehicle

/**
 * The one-off navigation events of [MyVehiclesViewModel.uiEvents], which
 * [NavigationEventCollector] turns into routes.
 */
sealed interface MyVehiclesNavigation {
    data object AddVehicle : MyVehiclesNavigation
    data class VehicleDetail(val vehicle: Vehicle) : MyVehiclesNavigation
}
