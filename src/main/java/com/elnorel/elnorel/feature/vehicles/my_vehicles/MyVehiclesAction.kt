/*
 * Defines the closed set of actions that the vehicles list view model reduces into its state:
 * loading and refresh flags, loaded vehicles or error text, tenant access-tool settings, and
 * connectivity changes.
 */
package com.elnorel.elnorel.feature.vehicles.my_vehicles

import app.callback.Action
import com.elnorel.elnorel.model.dto.Vehicle

sealed interface MyVehiclesAction : Action {

    data class Loading(val value: Boolean) : MyVehiclesAction

    data class Refreshing(val value: Boolean) : MyVehiclesAction

    data class Error(val message: String) : MyVehiclesAction

    data class MyVehiclesLoaded(val vehicles: List<Vehicle>) : MyVehiclesAction

    data class TenantUpdated(
        val isVehicleAccessToolsEnabled: Boolean,
        val vehicleAccessToolLimit: Int,

        ) : MyVehiclesAction

    data class ConnectionChanged(val isNetworkConnected: Boolean) : MyVehiclesAction
}
