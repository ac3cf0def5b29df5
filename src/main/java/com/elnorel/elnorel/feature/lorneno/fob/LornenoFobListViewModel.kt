/*
 * Keeps one tenant's fob list in the reducer-driven store and turns screen events into one-off
 * outputs. The init block follows the shared navigation state: when a different tenant appears it
 * stores that tenant and loads its fobs, and when a selected fob is cleared it reloads the current
 * tenant's list. loadFobs moves the store through loading, then results or failure, and reducer
 * applies each action as a state copy. handleUiEvent sends navigation-style requests to
 * uiEventFlow and dialog or sheet requests to effectFlow.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.lifecycle.viewModelScope
import app.lorneno.TenantFobListViewState
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.InstallerRepository
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.DeviceBrand
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging3.AppLogger

class LornenoFobListViewModel(
    private val installerRepository: InstallerRepository,
    private val navigationViewModel: LornenoFobNavigationViewModel
) : BaseViewModel<TenantFobListViewState, FobDataAction>(TenantFobListViewState()) {

    private val _uiEvents = MutableSharedFlow<DeviceFragment>()
    val uiEventFlow: SharedFlow<DeviceFragment> = _uiEvents.asSharedFlow()
    /**
     * The extra buffer of 10 lets emit return without waiting on slow collectors. _uiEvents has no
     * buffer, so its emit waits until every collector takes the value.
     */
    private val _effects = MutableSharedFlow<FobEffect2>(extraBufferCapacity = 10)
    val effectFlow: SharedFlow<FobEffect2> = _effects.asSharedFlow()

    init {
        viewModelScope.launch {
            // Holds the previous emission's fob, so a reload happens only when it goes from set to
            // null. For example, fob A then null reloads, but null then null does not.
            var lastFob: BmxFob? = null
            navigationViewModel.state.collect { navState ->
                navState.tenant?.let { navTenant ->
                    if (store.value.tenant?.id != navTenant.id) {
                        store.dispatch(FobDataAction.SetTenant(navTenant))
                        loadFobs(navTenant.id)
                    }
                }
                // Reload the list once the selected fob has been cleared
                if (lastFob != null && navState.fob == null) {
                    store.value.tenant?.let { loadFobs(it.id) }
                }
                lastFob = navState.fob
            }
        }
    }

    private var loadFobsJob: Job? = null

    private fun loadFobs(tenantId: String) {
        // Cancelling the earlier load keeps a slower result for a previous tenant from replacing a
        // newer list.
        loadFobsJob?.cancel()
        loadFobsJob = viewModelScope.launch {
            store.dispatch(FobDataAction.SetLoading(true))
            installerRepository.getFobsByTenantId(tenantId)
                .onSuccess { fobs ->
                    store.dispatch(FobDataAction.SetFobs(fobs))
                    AppLogger.coreLogger.logInfo("LornenoFobListViewModel", "Loaded ${fobs.size} fobs for tenant $tenantId")
                }
                .onFailure { e ->
                    AppLogger.coreLogger.logErrorMessage("LornenoFobListViewModel", "Error loading fobs: ${e.message}", e)
                    // On success the reducer's SetFobs clears loading. On failure it must be
                    // cleared here, and the previous fob list stays in state.
                    store.dispatch(FobDataAction.SetLoading(false))
                }
        }
    }

    override fun reducer(
        state: TenantFobListViewState,
        action: FobDataAction
    ): TenantFobListViewState {
        return when (action) {
            is FobDataAction.SetTenant -> state.copy(tenant = action.tenant)
            is FobDataAction.SetFobs -> state.copy(
                isLoading = false,
                fobs = action.fobs
            )
            is FobDataAction.SetLoading -> state.copy(isLoading = action.value)
        }
    }

    /**
     * Each case emits from its own coroutine in viewModelScope, so this method returns without
     * waiting for collectors.
     */
    fun handleUiEvent(event: FobListEvent) {
        when (event) {
            is FobListEvent.TenantSelected -> {
                viewModelScope.launch {
                    _uiEvents.emit(DeviceFragment.SelectTenant(event.tenantId))
                }
            }
            is FobListEvent.ConnectRequested -> {
                viewModelScope.launch {
                    _uiEvents.emit(DeviceFragment.ConnectFob(BmxFob("", DeviceBrand.LORNENO, "")))
                }
            }
            is FobListEvent.SyncRequested -> {
                viewModelScope.launch {
                    _uiEvents.emit(DeviceFragment.SyncFobs)
                }
            }
            is FobListEvent.BlockRequested -> {
                viewModelScope.launch {
                    _effects.emit(FobEffect2.ShowBlockFobConfirmationDialog(event.fob))
                }
            }
            is FobListEvent.BlockConfirmed -> {
                viewModelScope.launch {
                    _effects.emit(FobEffect2.ShowBlockSuccessInfoSheet(event.fob))
                }
            }
            is FobListEvent.ErrorDismissed -> {
                viewModelScope.launch {
                    _uiEvents.emit(DeviceFragment.ShowError(event.reason))
                }
            }
        }
    }
}
