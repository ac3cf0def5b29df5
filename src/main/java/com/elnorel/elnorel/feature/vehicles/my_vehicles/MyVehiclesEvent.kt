/*
 * Three payload-free events and one that carries the chosen Vehicle, all sent by the screen to its
 * view model.
 */
package com.elnorel.elnorel.feature.vehicles.my_vehicles

import com.elnorel.elnorel.model.dto.Vehicle

/**
 * What the my-vehicles screen sends to [MyVehiclesViewModel.handleUiEvent].
 */
sealed interface MyVehiclesEvent {
    data object ResumeEvent : MyVehiclesEvent
    data object RefreshEvent : MyVehiclesEvent
    data object AddVehicleEvent : MyVehiclesEvent
    data class VehicleSelectedEvent(val vehicle: Vehicle) : MyVehiclesEvent
}
