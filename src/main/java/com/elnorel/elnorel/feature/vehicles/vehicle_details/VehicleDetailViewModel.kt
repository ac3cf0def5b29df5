/*
 * Backs a vehicle detail screen: it shows the vehicle passed in at construction, then reloads it
 * whenever the shared tenant changes, and it can delete the vehicle. Every outcome becomes a
 * VehicleDetailsEffect sent to stateReducer, and reducer folds it into the immutable
 * VehicleDetailViewState. Tenant changes arrive through a listener registered with TenantHolder in
 * init and removed in onCleared. Network state comes from a flow collected for the lifetime of
 * viewModelScope. The tenant stored by onTenantChanged is what the fetch and delete paths read, so
 * neither can reach the repository until a non-null tenant has arrived.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_details

import account.terms.VehicleOperationAlert
import androidx.lifecycle.viewModelScope
import app.support.TenantHolder
import app.vehicle.detail.VehicleDetailViewState
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.VehicleError
import com.elnorel.elnorel.data.repository.VehicleErrorException
import com.elnorel.elnorel.data.repository.VehicleRepository
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.dto.Vehicle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging3.AppLogger
import network2.DoorLogRepository
import java.util.concurrent.CancellationException

class VehicleDetailViewModel(
    private val vehicle: Vehicle,
    private val vehicleRepository: VehicleRepository,
    private val networkMonitor: DoorLogRepository,
) : BaseViewModel<VehicleDetailViewState, VehicleDetailsEffect>(
    VehicleDetailViewState()
) {

    /**
     * Written only by onTenantChanged; fetchVehicleById and removeVehicle read it once at start
     * and stop with an error when it or its id is null.
     */
    private var selectedTenant: BmxTenant? = null
    /**
     * Null until loadVehicle runs in init; Retry and tenant changes refetch only when it is set.
     */
    private var vehicleId: String? = null
    /**
     * Holds the latest refetch so a new one can cancel it; delete and LPR-settings coroutines are
     * not tracked here.
     */
    private var fetchJob: Job? = null

    /**
     * Kept in one field so the same function instance given to addListener can later be passed to
     * removeListener.
     */
    private val tenantListener: (BmxTenant?) -> Unit = { tenant ->
        onTenantChanged(tenant)
    }

    /**
     * Registration happens before loadVehicle, so a tenant change delivered in between finds
     * vehicleId null and fetches only the LPR settings.
     */
    init {
        TenantHolder.addListener(tenantListener)
        loadVehicle()
        observeNetwork()
    }

    /**
     * On failure the access tools are reported as disabled, so the state never keeps a stale
     * enabled value after a failed fetch.
     */
    private fun fetchTenantLPRSettings(tenantId: String) {
        viewModelScope.launch {
            vehicleRepository.fetchTenantLPRSettings(tenantId)
                .onSuccess { lprSettings ->
                    AppLogger.coreLogger.logDebug("VehicleDetailViewModel", "LPR Settings fetched: isVehicleAccessToolsEnabled=${lprSettings.isVehicleAccessToolsEnabled}")
                    stateReducer.onEvent(VehicleDetailsEffect.VehicleAccessToolsStatusUpdated(lprSettings.isVehicleAccessToolsEnabled))
                }
                .onFailure { error ->
                    AppLogger.coreLogger.logError("VehicleDetailViewModel", "Error fetching LPR settings", error)
                    // Default to disabled if fetch fails
                    stateReducer.onEvent(VehicleDetailsEffect.VehicleAccessToolsStatusUpdated(false))
                }
        }
    }

    /**
     * Loads the tenant's full vehicle list and picks the entry whose id matches; a missing match
     * becomes VehicleNotFound rather than an error.
     */
    private fun fetchVehicleById(id: String) {
        // Cancelling first means that after two quick tenant changes only the later tenant's
        // result is applied.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            // Sent before the tenant check, so the finally block below is what turns loading off
            // again on the early return.
            stateReducer.onEvent(VehicleDetailsEffect.Loading(true))

            try {
                val tenant = selectedTenant
                val tenantId = tenant?.id

                if (tenantId == null) {
                    AppLogger.coreLogger.logErrorMessage("VehicleDetailViewModel", "No tenant available when fetching vehicle details")
                    stateReducer.onEvent(VehicleDetailsEffect.Error("No tenant available"))
                    return@launch
                }

                vehicleRepository.fetchTenantVehicles(tenantId)
                    .onSuccess { vehicles ->
                        val foundVehicle = vehicles.firstOrNull { vehicleDto ->
                            vehicleDto.id == id
                        }

                        if (foundVehicle == null) {
                            AppLogger.coreLogger.logErrorMessage("VehicleDetailViewModel", "Vehicle with ID $id not found")
                            stateReducer.onEvent(VehicleDetailsEffect.VehicleNotFound)
                        } else {
                            stateReducer.onEvent(VehicleDetailsEffect.VehicleDetailsLoaded(foundVehicle))
                        }
                    }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        AppLogger.coreLogger.logError("VehicleDetailViewModel", "Error fetching vehicle details for ID $id", error)
                        val message = error.message ?: "Unable to load vehicles"
                        stateReducer.onEvent(VehicleDetailsEffect.Error(message))
                    }
            } finally {
                // Runs on success, failure, early return and cancellation alike; after
                // VehicleDetailsLoaded or Error it leaves isLoading false again.
                stateReducer.onEvent(VehicleDetailsEffect.Loading(false))
            }
        }
    }

    /**
     * Each emission recomputes controlsEnabled in the reducer, so losing the connection disables
     * actions even while the screen is idle.
     */
    private fun observeNetwork() {
        networkMonitor.connectionState()
            .onEach { isConnected ->
                AppLogger.coreLogger.logDebug(
                    "VehicleDetailViewModel",
                    "Network changed: $isConnected"
                )
                stateReducer.onEvent(VehicleDetailsEffect.ConnectionChanged(isConnected))
            }
            .launchIn(viewModelScope)
    }

    /**
     * Shows the constructor's vehicle at once, without a tenant or network call; tenant changes
     * later replace it with fresh data.
     */
    private fun loadVehicle() {
        vehicleId = vehicle.id
        stateReducer.onEvent(VehicleDetailsEffect.VehicleDetailsLoaded(vehicle))
    }

    /**
     * Success sets removed in state. A VehicleErrorException becomes an alert that navigates back
     * when acknowledged, and any other failure becomes a plain error message.
     */
    private fun removeVehicle(vehicleToRemove: Vehicle) {
        viewModelScope.launch {
            stateReducer.onEvent(VehicleDetailsEffect.Loading(true))
            try {
                val tenant = selectedTenant
                val tenantId = tenant?.id

                if (tenantId == null) {
                    AppLogger.coreLogger.logErrorMessage("VehicleDetailViewModel", "No tenant available when trying to remove vehicle")
                    stateReducer.onEvent(VehicleDetailsEffect.Error("No tenant available"))
                    return@launch
                }

                val result = vehicleRepository.deleteVehicle(tenantId, vehicleToRemove.id)
                if (result.isSuccess) {
                    stateReducer.onEvent(VehicleDetailsEffect.Removed)
                } else {
                    val error = result.exceptionOrNull()
                    if (error is VehicleErrorException) {
                        // Only VEHICLE_NOT_FOUND keeps its own code; every other VehicleError is
                        // reported to the alert as UNKNOWN.
                        when (error.error) {
                            VehicleError.VEHICLE_NOT_FOUND -> {
                                stateReducer.onEvent(
                                    VehicleDetailsEffect.ShowOperationAlert(
                                        VehicleOperationAlert(
                                            error = VehicleError.VEHICLE_NOT_FOUND,
                                            navigateBackOnAcknowledge = true
                                        )
                                    )
                                )
                            }
                            else -> {
                                stateReducer.onEvent(
                                    VehicleDetailsEffect.ShowOperationAlert(
                                        VehicleOperationAlert(
                                            error = VehicleError.UNKNOWN,
                                            navigateBackOnAcknowledge = true
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        // The fallback text is used when the failure carries no message.
                        val message = error?.message ?: "Failed to remove vehicle"
                        AppLogger.coreLogger.logErrorMessage("VehicleDetailViewModel", "Delete vehicle failed: $message")
                        stateReducer.onEvent(VehicleDetailsEffect.Error(message))
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e

                AppLogger.coreLogger.logError(
                    "VehicleDetailViewModel",
                    "Failed to remove vehicle with ID ${vehicleToRemove.id}",
                    e
                )
                stateReducer.onEvent(VehicleDetailsEffect.Error(e.message ?: "Failed to remove vehicle"))
            } finally {
                stateReducer.onEvent(VehicleDetailsEffect.Loading(false))
            }
        }
    }

    /**
     * A null tenant is stored but starts no request. Later fetches or deletes then stop with "No
     * tenant available".
     */
    private fun onTenantChanged(tenant: BmxTenant?) {
        selectedTenant = tenant
        if (tenant != null) {
            fetchTenantLPRSettings(tenant.id)
            vehicleId?.let { fetchVehicleById(it) }
        }
    }

    /**
     * Retry reuses fetchVehicleById, so it also cancels any refetch still in flight.
     */
    fun onEvent(event: VehicleDetailUiEvent) {
        when (event) {
            is VehicleDetailUiEvent.RemoveVehicle -> removeVehicle(event.vehicle)
            VehicleDetailUiEvent.Retry -> vehicleId?.let { fetchVehicleById(it) }
            is VehicleDetailUiEvent.DismissOperationAlert -> stateReducer.onEvent(VehicleDetailsEffect.ClearOperationAlert)
        }
    }

    /**
     * Without this the process-wide TenantHolder would keep calling into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        TenantHolder.removeListener(tenantListener)
    }

    /**
     * True only for a present, found vehicle while online and idle. For example, a loaded vehicle
     * with a connection gives false during Loading(true) and true after Loading(false).
     */
    private fun isActionEnabled(
        vehicle: Vehicle?,
        isVehicleMissing: Boolean,
        isNetworkConnected: Boolean,
        isLoading: Boolean,
    ): Boolean = vehicle != null && !isVehicleMissing && isNetworkConnected && !isLoading

    /**
     * controlsEnabled is recomputed from the incoming value together with the rest of the current
     * state. VehicleNotFound forces it to false. Removed, the alert effects and
     * VehicleAccessToolsStatusUpdated leave it unchanged.
     */
    override fun reducer(state: VehicleDetailViewState, action: VehicleDetailsEffect): VehicleDetailViewState {
        return when (action) {
            is VehicleDetailsEffect.Loading -> state.copy(
                isLoading = action.value,
                controlsEnabled = isActionEnabled(
                    vehicle = state.vehicle,
                    isVehicleMissing = state.isVehicleMissing,
                    isNetworkConnected = state.isNetworkConnected,
                    isLoading = action.value
                ),
            )

            is VehicleDetailsEffect.Error -> state.copy(
                isLoading = false,
                errorMessage = action.message,
                controlsEnabled = isActionEnabled(
                    vehicle = state.vehicle,
                    isVehicleMissing = state.isVehicleMissing,
                    isNetworkConnected = state.isNetworkConnected,
                    isLoading = false
                )
            )

            is VehicleDetailsEffect.VehicleDetailsLoaded -> state.copy(
                vehicle = action.vehicle,
                isLoading = false,
                errorMessage = null,
                isVehicleMissing = false,
                controlsEnabled = isActionEnabled(
                    vehicle = action.vehicle,
                    isVehicleMissing = false,
                    isNetworkConnected = state.isNetworkConnected,
                    isLoading = false
                )
            )

            is VehicleDetailsEffect.Removed -> state.copy(
                isLoading = false,
                removed = true
            )

            is VehicleDetailsEffect.VehicleNotFound -> state.copy(
                vehicle = null,
                isLoading = false,
                errorMessage = "Vehicle not found",
                isVehicleMissing = true,
                controlsEnabled = false
            )

            is VehicleDetailsEffect.ShowOperationAlert -> state.copy(
                operationAlert = action.alert
            )

            is VehicleDetailsEffect.ClearOperationAlert -> state.copy(
                operationAlert = null
            )

            is VehicleDetailsEffect.ConnectionChanged -> state.copy(
                isNetworkConnected = action.isNetworkConnected,
                controlsEnabled = isActionEnabled(
                    vehicle = state.vehicle,
                    isVehicleMissing = state.isVehicleMissing,
                    isNetworkConnected = action.isNetworkConnected,
                    isLoading = state.isLoading
                )
            )

            is VehicleDetailsEffect.VehicleAccessToolsStatusUpdated -> state.copy(
                isVehicleAccessToolsEnabled = action.enabled
            )
        }
    }
}
