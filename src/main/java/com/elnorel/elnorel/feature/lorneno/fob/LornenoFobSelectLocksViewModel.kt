/*
 * Backs a lock-picking screen. It mirrors the available locks and chosen device IDs from a shared
 * navigation view model, lets the user filter by name and toggle locks, and writes the choice back
 * on save. Every change first goes through the state reducer and then rebuilds the visible rows
 * with applyFilter, so each row's selection flag follows the stored selection. Navigation requests
 * go out on a separate shared flow for the screen to collect.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.lifecycle.viewModelScope
import app.lorneno.SelectLocksViewState
import app.lorneno.SelectableLockRow
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.model.domain.LornenoLock
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class LornenoFobSelectLocksViewModel(
    private val navigationViewModel: LornenoFobNavigationViewModel
) : BaseViewModel<SelectLocksViewState, LornenoFobSelectLocksAction>(SelectLocksViewState()) {

    /**
     * With no replay or buffer, a back request emitted while nothing is collecting this flow is
     * dropped.
     */
    private val _navigationEvents = MutableSharedFlow<FobNavigation>()
    val navigationEventsFlow: SharedFlow<FobNavigation> = _navigationEvents.asSharedFlow()

    /**
     * The full list from the latest navigation state. Filtering never changes it, so clearing the
     * query brings every lock back.
     */
    private var allLocks: List<LornenoLock> = emptyList()

    init {
        observeNavigationState()
    }

    private fun observeNavigationState() {
        viewModelScope.launch {
            // collectLatest abandons an unfinished pass when a newer state arrives. The selection
            // is stored before filtering so the rebuilt rows use the navigation state's IDs.
            navigationViewModel.state.collectLatest { navState ->
                allLocks = navState.availableLocks
                stateReducer.onEvent(LornenoFobSelectLocksAction.SelectionChanged(navState.locksToProgramDeviceIds))
                applyFilter(stateReducer.value.searchQuery, navState.locksToProgramDeviceIds)
            }
        }
    }

    private fun applyFilter(query: String, selectedIds: Set<String>) {
        // The match is a case-insensitive substring check, so " Front" matches "Front Door". A
        // query of only spaces trims to empty and shows all locks.
        val trimmedQuery = query.lowercase().trim()
        val filtered = if (trimmedQuery.isEmpty()) {
            allLocks
        } else {
            allLocks.filter { it.name.lowercase().contains(trimmedQuery) }
        }
        stateReducer.onEvent(
            LornenoFobSelectLocksAction.LocksLoaded(
                filtered.map { lock ->
                    SelectableLockRow(
                        deviceId = lock.deviceId,
                        name = lock.name,
                        isSelected = selectedIds.contains(lock.deviceId)
                    )
                }
            )
        )
    }

    fun handleUiEvent(event: LornenoFobSelectLocksEvent) {
        when (event) {
            is LornenoFobSelectLocksEvent.SearchQueryChanged -> {
                stateReducer.onEvent(LornenoFobSelectLocksAction.SearchChanged(event.query))
                applyFilter(event.query, stateReducer.value.selectedDeviceIds)
            }
            is LornenoFobSelectLocksEvent.LockSelected -> {
                // Tapping toggles membership. A selected ID is removed; an unselected one is added
                // only while fewer than 22 are chosen. At 22, the tap returns early and the state
                // stays unchanged.
                val current = stateReducer.value.selectedDeviceIds.toMutableSet()
                if (current.contains(event.deviceId)) {
                    current.remove(event.deviceId)
                } else {
                    if (current.size >= 22) return // Max capacity reached
                    current.add(event.deviceId)
                }
                stateReducer.onEvent(LornenoFobSelectLocksAction.SelectionChanged(current))
                applyFilter(stateReducer.value.searchQuery, current)
            }
            is LornenoFobSelectLocksEvent.SaveClicked -> {
                // The current selection is handed to the navigation view model before the back
                // request is emitted.
                viewModelScope.launch {
                    navigationViewModel.handleEvent(
                        FobAction.SetLocksToProgram(stateReducer.value.selectedDeviceIds)
                    )
                    _navigationEvents.emit(FobNavigation.NavigateBack.INSTANCE)
                }
            }
            is LornenoFobSelectLocksEvent.BackClicked -> {
                viewModelScope.launch {
                    _navigationEvents.emit(FobNavigation.NavigateBack.INSTANCE)
                }
            }
        }
    }

    /**
     * Each action replaces exactly one field of the state and keeps the others.
     */
    override fun reducer(
        state: SelectLocksViewState,
        event: LornenoFobSelectLocksAction
    ): SelectLocksViewState = when (event) {
        is LornenoFobSelectLocksAction.LocksLoaded -> state.copy(locks = event.locks)
        is LornenoFobSelectLocksAction.SearchChanged -> state.copy(searchQuery = event.query)
        is LornenoFobSelectLocksAction.SelectionChanged -> state.copy(selectedDeviceIds = event.selectedIds)
    }
}
