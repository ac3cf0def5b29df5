/*
 * Defines the closed set of Action values for vehicle details; each case carries a payload such as
 * a flag, Vehicle, message or alert, or none.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_details

import account.terms.VehicleOperationAlert
import app.callback.Action
import com.elnorel.elnorel.model.dto.Vehicle

/**
 * Because the interface is sealed, a when over these cases can be exhaustive without an else
 * branch.
 */
sealed interface VehicleDetailsEffect : Action {
    data class Loading(val value: Boolean) : VehicleDetailsEffect
    data class VehicleDetailsLoaded(val vehicle: Vehicle) : VehicleDetailsEffect
    data class VehicleAccessToolsStatusUpdated(val enabled: Boolean) : VehicleDetailsEffect
    data class Error(val message: String) : VehicleDetailsEffect
    data object VehicleNotFound : VehicleDetailsEffect
    data object Removed : VehicleDetailsEffect
    data class ShowOperationAlert(val alert: VehicleOperationAlert) : VehicleDetailsEffect
    data object ClearOperationAlert : VehicleDetailsEffect
    data class ConnectionChanged(val isNetworkConnected: Boolean) : VehicleDetailsEffect
}
