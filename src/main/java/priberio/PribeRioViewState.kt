/*
 * Immutable state for a vehicle form: the license plate and its error, the chosen state, issuer,
 * type, make, model and color, the lists to choose from, and flags for save result, connectivity
 * and whether saving is allowed.
 */
package priberio

import account.terms.VehicleOperationAlert
import com.elnorel.elnorel.feature.vehicles.vehicle_editor.LicensePlateError
import com.elnorel.elnorel.model.dto.Vehicle.LicensePlateIssuer as Issuer

/**
 * Every field has a default, so PribeRioViewState() gives an empty form with saving disabled and
 * the network taken as connected.
 */
data class PribeRioViewState(
    val licensePlate: String = "",
    val licensePlateError: LicensePlateError? = null,
    val selectedState: String? = null,
    val selectedIssuerId: String? = null,
    val issuers: List<Issuer> = emptyList(),
    val selectedVehicleType: String? = null,
    val selectedMake: String? = null,
    val selectedColor: String? = null,
    val selectedModel: String? = null,
    val usStates: List<String> = emptyList(),
    val vehicleTypes: List<String> = emptyList(),
    val vehicleMakes: List<String> = emptyList(),
    val vehicleModels: List<String> = emptyList(),
    val vehicleColors: List<String> = emptyList(),
    val saveSuccess: Boolean = false,
    val operationError: VehicleOperationAlert? = null,
    val isNetworkConnected: Boolean = true,
    val saveEnabled: Boolean = false
)
