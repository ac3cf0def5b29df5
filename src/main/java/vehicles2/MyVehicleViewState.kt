/*
 * An immutable snapshot of the vehicle list screen, combining the loaded vehicles with loading,
 * error, network and vehicle-limit flags.
 */
package vehicles2

import com.elnorel.elnorel.model.dto.Vehicle

/**
 * The defaults describe the first frame: loading, not yet loaded, no vehicles, network assumed up
 * and adding disabled.
 */
data class MyVehicleViewState(
    val vehicles: List<Vehicle> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val isVehicleAccessToolsEnabled: Boolean = false,
    val isAllowedToAddVehicle: Boolean = false,
    val atVehicleLimit: Boolean = false,
    val vehicleAccessToolLimit: Int = 0,
    val currentVehicleCount: Int = 0,
    val addEnabled: Boolean = false,
    val hasLoaded: Boolean = false,
    val isRefreshing: Boolean = false,
    val isNetworkConnected: Boolean = true,
    val overVehicleLimit: Boolean = false,
)
