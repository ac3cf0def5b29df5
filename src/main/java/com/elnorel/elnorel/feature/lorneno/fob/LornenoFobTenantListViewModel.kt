/*
 * Loads the current building's tenants when created, keeps them with a search query in
 * TenantListViewState through the reducer, and turns view events into either reducer actions or
 * one-shot emissions. The view calls handleUiEvent: search text goes through the reducer, while
 * selection and back go out on effectsFlow, and retry reruns the load. With no current building,
 * loadTenants waits for a collector and emits Back instead of loading. A failed load clears the
 * loading flag and emits on errorsFlow.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.lifecycle.viewModelScope
import app.callback.Action
import app.lorneno.TenantListViewState
import app.support.TenantHolder
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.InstallerRepository
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging3.AppLogger

/**
 * ViewModel for the tenant list screen in fob programming flow.
 * Handles tenant search, selection, and navigation.
 */
class LornenoFobTenantListViewModel(
    private val installerRepository: InstallerRepository
) : BaseViewModel<TenantListViewState, Action>(TenantListViewState()) {

    // One-shot navigation events
    private val _effects = MutableSharedFlow<FobNavigation2>()
    /**
     * The backing flow has no replay or buffer, so a value emitted while nothing collects is lost;
     * loadTenants waits for a subscriber for that reason.
     */
    val effectsFlow: SharedFlow<FobNavigation2> = _effects.asSharedFlow()

    /**
     * The extra buffer of 10 lets emit return at once while collectors lag, but a value is still
     * dropped if no collector exists.
     */
    private val _errors = MutableSharedFlow<FobCommand>(extraBufferCapacity = 10)
    val errorsFlow: SharedFlow<FobCommand> = _errors.asSharedFlow()

    init {
        loadTenants()
    }

    /**
     * Reducer entry point, delegates to [reduceState]
     */
    override fun reducer(state: TenantListViewState, action: Action): TenantListViewState {
        // Any dispatched action that is not a TenantListAction makes this cast throw.
        return reduceState(state, action as TenantListAction)
    }

    /**
     * Handle UI events from the view
     */
    fun handleUiEvent(event: TenantUiEvent) {
        when (event) {
            is TenantUiEvent.OnSearchQueryChanged -> {
                stateReducer.dispatch(TenantListAction.UpdateSearchQuery(event.query))
            }

            is TenantUiEvent.OnTenantSelected -> {
                viewModelScope.launch {
                    _effects.emit(FobNavigation2.NavigateToTenantFobList(event.tenant))
                }
            }

            is TenantUiEvent.Back -> {
                viewModelScope.launch {
                    _effects.emit(FobNavigation2.Back)
                }
            }

            is TenantUiEvent.Retry -> {
                // Retry reruns the whole load, including the missing-building path that emits
                // Back.
                loadTenants()
            }
        }
    }

    /**
     * Reduce state based on action
     */
    protected fun reduceState(
        state: TenantListViewState,
        action: TenantListAction
    ): TenantListViewState {
        return when (action) {
            is TenantListAction.SetLoading -> {
                state.copy(isLoading = action.value)
            }

            is TenantListAction.SetTenants -> {
                val newState = state.copy(tenants = action.tenants)
                // The filtered list is rebuilt from both tenants and query, so it stays consistent
                // whichever of the two changed.
                newState.copy(filteredTenants = filterTenants(newState.tenants, newState.searchQuery))
            }

            is TenantListAction.UpdateSearchQuery -> {
                val newState = state.copy(searchQuery = action.query)
                newState.copy(filteredTenants = filterTenants(newState.tenants, newState.searchQuery))
            }
        }
    }

    /**
     * Filter tenants based on search query
     */
    private fun filterTenants(tenants: List<BmxTenant>, query: String): List<BmxTenant> {
        // A query of "  Ab " becomes "ab", which matches the name "Abby" or the unit label "LAB
        // 2"; an empty or blank query returns the list unfiltered.
        val normalizedQuery = query.lowercase().trim()

        return if (normalizedQuery.isEmpty()) {
            tenants
        } else {
            tenants.filter {
                // A null unit or label gives null, which is not equal to true, so such a tenant
                // can match by name only.
                it.name.lowercase().contains(normalizedQuery) ||
                        it.unit?.label?.lowercase()?.contains(normalizedQuery) == true
            }
        }
    }

    /**
     * Load tenants from the repository
     */
    private fun loadTenants() {
        val buildingId = TenantHolder.getCurrentTenant()?.building?.id

        if (buildingId == null) {
            AppLogger.coreLogger.logWarningMessage(
                "LornenoFobTenantListViewModel",
                "Cannot load tenants: No current building ID available"
            )
            viewModelScope.launch {
                // This suspends until at least one collector is subscribed, so the Back emission
                // is not dropped.
                _effects.subscriptionCount.first { it > 0 }
                _effects.emit(FobNavigation2.Back)
            }
            return
        }

        viewModelScope.launch {
            stateReducer.dispatch(TenantListAction.SetLoading(true))

            // SetLoading(true) is dispatched before the request, so the view shows loading while
            // it runs.
            installerRepository.getTenantsByBuildingId(buildingId)
                .onSuccess { tenants ->
                    stateReducer.dispatch(TenantListAction.SetTenants(tenants))
                    AppLogger.coreLogger.logInfo(
                        "LornenoFobTenantListViewModel",
                        "Loaded ${tenants.size} tenants for building $buildingId"
                    )
                }
                .onFailure { error ->
                    AppLogger.coreLogger.logErrorMessage(
                        "LornenoFobTenantListViewModel",
                        "Error loading tenants: ${error.message}",
                        error
                    )
                    stateReducer.dispatch(TenantListAction.SetLoading(false))
                    // The emitted value carries no error detail; it only signals that loading
                    // failed.
                    _errors.emit(FobCommand.FobCommandNoop.INSTANCE)
                }

            // This runs after both branches, so the loading flag ends false on success as well as
            // on failure.
            stateReducer.dispatch(TenantListAction.SetLoading(false))
        }
    }
}
