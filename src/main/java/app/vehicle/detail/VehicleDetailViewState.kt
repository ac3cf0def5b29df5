/*
 * Immutable state for a vehicle detail screen, whose defaults describe a screen with no vehicle,
 * no error, network connected and controls disabled.
 */
package app.vehicle.detail

import com.elnorel.elnorel.model.dto.Vehicle
import account.terms.VehicleOperationAlert

/**
 * As a data class, equality compares all nine fields.
 */
data class VehicleDetailViewState(
    val vehicle: Vehicle? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val removed: Boolean = false,
    val isVehicleMissing: Boolean = false,
    val isNetworkConnected: Boolean = true,
    val controlsEnabled: Boolean = false,
    val operationAlert: VehicleOperationAlert? = null,
    val isVehicleAccessToolsEnabled: Boolean = false
)
