package com.elnorel.elnorel.feature.vehicles.vehicle_details

import com.elnorel.elnorel.model.dto.Vehicle

/**
 * What the vehicle detail screen sends to [VehicleDetailViewModel.onEvent].
 */
sealed interface VehicleDetailUiEvent {
    data class RemoveVehicle(val vehicle: Vehicle) : VehicleDetailUiEvent
    data object Retry : VehicleDetailUiEvent
    data object DismissOperationAlert : VehicleDetailUiEvent
}
