/*
 * Defines the closed set of vehicle editor messages as Action values: loaded option lists, user
 * field edits, connectivity changes, and one-shot save or error outcomes, each outcome paired with
 * a Consumed acknowledgment.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_editor

import account.terms.VehicleOperationAlert
import app.callback.Action
import com.elnorel.elnorel.model.dto.Vehicle

/**
 * Because the interface is sealed, a when over these cases can be exhaustive.
 */
sealed interface PribeRioAction : Action {

    /**
     * Acknowledges VehicleSaved and, as a data object, carries no data.
     */
    data object VehicleSavedConsumed : PribeRioAction

    data object VehicleOperationErrorConsumed : PribeRioAction

    data class VehicleOperationError(val alert: VehicleOperationAlert) : PribeRioAction

    data object VehicleSaved : PribeRioAction

    data class ConnectionChanged(val isNetworkConnected: Boolean) : PribeRioAction

    data class IssuersLoaded(val issuers: List<Vehicle.LicensePlateIssuer>) : PribeRioAction

    data class StatesLoaded(val usStatesList: List<String>) : PribeRioAction

    data class LicensePlateUpdated(val value: String) : PribeRioAction

    /**
     * A null error means no license plate error is carried.
     */
    data class LicensePlateErrorUpdated(val error: LicensePlateError?) : PribeRioAction

    /**
     * Sets the plate, its error, and the issuer name and id in one message rather than in several
     * separate updates.
     */
    data class PrefillPlateAndIssuer(
        val plate: String,
        val plateError: LicensePlateError?,
        val issuerName: String,
        val issuerId: String
    ) : PribeRioAction

    data class SelectedStateUpdated(val state: String) : PribeRioAction

    data class SelectedIssuerUpdated(val issuerId: String) : PribeRioAction

    data class VehicleTypesLoaded(val vehicleTypes: List<String>) : PribeRioAction

    data class VehicleMakesLoaded(val vehicleMakes: List<String>) : PribeRioAction

    data class VehicleModelsLoaded(val vehicleModels: List<String>) : PribeRioAction

    data class VehicleTypesUpdated(val vehicleType: String) : PribeRioAction

    data class VehicleColorsLoaded(val vehicleColors: List<String>) : PribeRioAction

    data class VehicleMakesUpdated(val vehicleMake: String) : PribeRioAction

    data class VehicleModelUpdated(val vehicleModel: String) : PribeRioAction

    /**
     * Clears the model without a value, unlike VehicleModelUpdated, which needs a string.
     */
    data object VehicleModelCleared : PribeRioAction

    data class VehicleColorUpdated(val vehicleColor: String) : PribeRioAction
}
