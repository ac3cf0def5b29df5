/*
 * Drives the my-vehicles screen: UI events, tenant changes and connectivity changes start work,
 * and each result is sent as a MyVehiclesAction to stateReducer, which folds it into
 * MyVehicleViewState through reduceState. A tenant change stores the tenant and loads its
 * access-tool enabled flag and limit. A vehicle fetch needs that stored tenant id. Vehicle fetches
 * run on resume, on pull-to-refresh and when the network comes back. Navigation requests go out
 * through uiEvents instead of through state, and the tenant listener added in init is removed in
 * onCleared.
 */
package com.elnorel.elnorel.feature.vehicles.my_vehicles

import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.VehicleRepository
import com.elnorel.elnorel.model.domain.BmxTenant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging3.AppLogger
import network2.DoorLogRepository
import app.support.TenantHolder
import vehicles2.MyVehicleViewState

class MyVehiclesViewModel(
    private val vehicleRepository: VehicleRepository,
    private val networkMonitor: DoorLogRepository,
) : BaseViewModel<MyVehicleViewState, MyVehiclesAction>(MyVehicleViewState()) {

    // Last known network state
    private var isConnected = true

    // One-time side effects
    private val _uiEvents = MutableSharedFlow<MyVehiclesNavigation>()
    /**
     * With no replay or extra buffer, an event emitted while nothing collects is dropped, not held
     * for a later collector.
     */
    val uiEvents: SharedFlow<MyVehiclesNavigation> = _uiEvents

    // Store selected tenant
    private var selectedTenant: BmxTenant? = null

    // Process actions
    override fun reducer(state: MyVehicleViewState, action: MyVehiclesAction): MyVehicleViewState {
        return reduceState(state, action)
    }

    /**
     * Observes network connectivity and refreshes vehicles when connection is restored.
     */
    private fun observeNetwork() {
        networkMonitor.connectionState()
            .onEach { connected ->
                AppLogger.uiLogger.logDebug(TAG, "Network changed: $connected (last: $isConnected)")

                // Refresh vehicles when network comes back online
                if (!isConnected && connected) {
                    AppLogger.uiLogger.logDebug(TAG, "Network reconnected, refreshing vehicles")
                    fetchVehicles(isPullToRefresh = false)  // Silent refresh on reconnect
                }

                isConnected = connected
                stateReducer.onEvent(MyVehiclesAction.ConnectionChanged(connected))
            }
            .launchIn(viewModelScope)
    }

    /**
     * Held in a property so the same function instance can be removed in onCleared; it sits above
     * init because property initializers and init blocks run in source order and init passes it to
     * addListener.
     */
    private val tenantListener: (BmxTenant?) -> Unit = { tenant ->
        onTenantChanged(tenant)
    }

    init {
        // Listen for tenant changes
        TenantHolder.addListener(tenantListener)

        // Observe network connectivity
        observeNetwork()
    }

    private fun onTenantChanged(tenant: BmxTenant?) {
        selectedTenant = tenant

        // A null tenant clears access at once with no network call: tools disabled and limit 0, so
        // reduceState skips the limit checks and leaves add disabled.
        if (tenant != null) {
            // Fetch tenant settings (LPR enabled and limit)
            fetchTenantLPRSettings(tenant.id)
        } else {
            // No tenant access
            stateReducer.onEvent(
                MyVehiclesAction.TenantUpdated(
                    isVehicleAccessToolsEnabled = false,
                    vehicleAccessToolLimit = 0
                )
            )
        }
    }

    /**
     * Fetches LPR settings (enabled flag and vehicle limit) for the tenant.
     */
    private fun fetchTenantLPRSettings(tenantId: String) {
        viewModelScope.launch {
            vehicleRepository.fetchTenantLPRSettings(tenantId)
                .onSuccess { tenantLPR ->
                    stateReducer.onEvent(
                        MyVehiclesAction.TenantUpdated(
                            isVehicleAccessToolsEnabled = tenantLPR.isEnabled,
                            vehicleAccessToolLimit = tenantLPR.limit
                        )
                    )
                }
                .onFailure { error ->
                    AppLogger.uiLogger.logErrorMessage(TAG, "Error fetching LPR settings", error)
                    // Failure falls back to the same disabled, zero-limit settings as having no
                    // tenant, so an enabled flag from an earlier tenant does not stay in state.
                    stateReducer.onEvent(
                        MyVehiclesAction.TenantUpdated(
                            isVehicleAccessToolsEnabled = false,
                            vehicleAccessToolLimit = 0
                        )
                    )
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Passes the same lambda instance that init registered.
        TenantHolder.removeListener(tenantListener)
    }

    /**
     * Fetches vehicles from the repository.
     *
     * @param isPullToRefresh If true, sets isRefreshing=true for pull-to-refresh indicator.
     *                        If false, only sets isLoading=true.
     */
    private fun fetchVehicles(isPullToRefresh: Boolean) {
        viewModelScope.launch {

            if (isPullToRefresh) {
                stateReducer.onEvent(MyVehiclesAction.Refreshing(true))
            }

            // Loading(true) also clears any earlier error message before the new attempt.
            stateReducer.onEvent(MyVehiclesAction.Loading(true))

            try {
                val tenantId = selectedTenant?.id
                if (tenantId == null) {
                    AppLogger.uiLogger.logErrorMessage(
                        TAG,
                        "fetchVehicles: No tenant available"
                    )
                    // This return still runs the finally block, so Loading and, for
                    // pull-to-refresh, Refreshing are reset even when no tenant is set.
                    return@launch
                }

                vehicleRepository.fetchTenantVehicles(tenantId)
                    .onSuccess { vehicles ->
                        stateReducer.onEvent(
                            MyVehiclesAction.MyVehiclesLoaded(vehicles)
                        )
                    }
                    .onFailure { e ->
                        if (e is CancellationException) throw e  // Don't catch cancellation

                        // A null exception message falls back to fixed text; Error also sets
                        // hasLoaded and clears both progress flags.
                        stateReducer.onEvent(
                            MyVehiclesAction.Error(e.message ?: "Unable to load vehicles")
                        )
                    }
            } finally {
                // Runs after success, failure or the no-tenant return; after a success it repeats
                // flags that MyVehiclesLoaded already cleared.
                stateReducer.onEvent(MyVehiclesAction.Loading(false))
                if (isPullToRefresh) {
                    stateReducer.onEvent(MyVehiclesAction.Refreshing(false))
                }
            }
        }
    }

    fun handleUiEvent(event: MyVehiclesEvent) {
        when (event) {
            MyVehiclesEvent.ResumeEvent -> {
                // Silent refresh on resume; fetchVehicles handles the state
                fetchVehicles(isPullToRefresh = false)
            }

            MyVehiclesEvent.RefreshEvent -> {
                // Show pull-to-refresh indicator
                fetchVehicles(isPullToRefresh = true)
            }

            MyVehiclesEvent.AddVehicleEvent -> {
                // emit is a suspend call and handleUiEvent is not, so a coroutine is launched for
                // it and this method returns at once.
                viewModelScope.launch {
                    _uiEvents.emit(MyVehiclesNavigation.AddVehicle)
                }
            }

            is MyVehiclesEvent.VehicleSelectedEvent -> {
                viewModelScope.launch {
                    _uiEvents.emit(MyVehiclesNavigation.VehicleDetail(event.vehicle))
                }
            }
        }
    }

    protected fun reduceState(
        state: MyVehicleViewState,
        action: MyVehiclesAction
    ): MyVehicleViewState {
        return when (action) {
            is MyVehiclesAction.Loading -> state.copy(
                isLoading = action.value,
                errorMessage = if (action.value) null else state.errorMessage
            )

            is MyVehiclesAction.Refreshing -> state.copy(
                isRefreshing = action.value
            )

            is MyVehiclesAction.MyVehiclesLoaded -> {
                val currentCount = action.vehicles.size
                val limit = state.vehicleAccessToolLimit
                // Check if at or over the vehicle limit
                val isAtLimit = limit > 0 && currentCount == limit
                val isOverLimit = limit > 0 && currentCount > limit
                AppLogger.uiLogger.logDebug(TAG, "MyVehiclesLoaded: $currentCount vehicles loaded, at limit: $isAtLimit over limit: $isOverLimit")

                // Disable add button if at limit OR over limit
                val addEnabled = state.isVehicleAccessToolsEnabled && !isAtLimit && !isOverLimit

                state.copy(
                    vehicles = action.vehicles,
                    isLoading = false,
                    errorMessage = null,
                    atVehicleLimit = isAtLimit,
                    currentVehicleCount = currentCount,
                    addEnabled = addEnabled,
                    hasLoaded = true,
                    isRefreshing = false,
                    overVehicleLimit = isOverLimit
                )
            }

            is MyVehiclesAction.Error -> state.copy(
                isLoading = false,
                errorMessage = action.message,
                hasLoaded = true,
                isRefreshing = false
            )

            is MyVehiclesAction.TenantUpdated -> {
                val isLPREnabled = action.isVehicleAccessToolsEnabled
                val lprLimit = action.vehicleAccessToolLimit
                // Counts vehicles already in state, so settings that arrive before the first load
                // see 0 vehicles and leave add enabled whenever tools are on.
                val currentCount = state.vehicles.size
                // Here >= is used, so with limit 3 and four vehicles both atVehicleLimit and
                // overVehicleLimit are true, and addEnabled needs only isAtLimit because it
                // already covers the over-limit case.
                val isAtLimit = lprLimit > 0 && currentCount >= lprLimit
                val isOverLimit = lprLimit > 0 && currentCount > lprLimit
                state.copy(
                    isVehicleAccessToolsEnabled = isLPREnabled,
                    isAllowedToAddVehicle = isLPREnabled,
                    atVehicleLimit = isAtLimit,
                    vehicleAccessToolLimit = lprLimit,
                    currentVehicleCount = currentCount,
                    addEnabled = isLPREnabled && !isAtLimit,
                    overVehicleLimit = isOverLimit
                )
            }

            is MyVehiclesAction.ConnectionChanged -> state.copy(
                isNetworkConnected = action.isNetworkConnected
            )
        }
    }

    companion object {
        private const val TAG = "MyVehiclesViewModel"
    }
}
