/*
 * Six field edits, each carrying its new value as a string, then Save and two signals that a
 * one-off result has been consumed.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_editor

/**
 * What the vehicle editor screen sends to [PribeRioViewModel.onEvent].
 */
sealed interface PribeRioEvent {
    data class LicensePlateChanged(val licensePlate: String) : PribeRioEvent
    data class StateSelected(val state: String) : PribeRioEvent
    data class VehicleTypeSelected(val vehicleType: String) : PribeRioEvent
    data class MakeSelected(val make: String) : PribeRioEvent
    data class VehicleModelSelected(val vehicleModel: String) : PribeRioEvent
    data class VehicleColorSelected(val vehicleColor: String) : PribeRioEvent
    data object Save : PribeRioEvent
    data object SavedConsumed : PribeRioEvent
    data object OperationErrorConsumed : PribeRioEvent
}
