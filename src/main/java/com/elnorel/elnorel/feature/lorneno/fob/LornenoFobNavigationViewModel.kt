/*
 * Keeps the navigation state of a fob-programming flow and stores it in a SavedStateHandle. Calls
 * to handleEvent turn each FobAction into the matching FobIntent and pass it to stateReducer. The
 * reducer builds the next state by copying the current one. The collector started in init writes
 * each state it receives back to the same handle.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.core.BaseViewModel
import kotlinx.coroutines.launch
import app.lorneno.FobNavigationState
import app.lorneno.loadFobNavigationState
import app.lorneno.saveFobNavigationState

/**
 * The first state is read from the same handle that the init collector writes to.
 */
class LornenoFobNavigationViewModel(private val savedStateHandle: SavedStateHandle) :
    BaseViewModel<FobNavigationState, FobIntent>(loadFobNavigationState(savedStateHandle)) {

    init {
        // Write every new state back to the SavedStateHandle
        viewModelScope.launch {
            // This collection runs inside viewModelScope, so it stops when the view model is
            // cleared.
            stateReducer.collect {
                savedStateHandle.saveFobNavigationState(it)
            }
        }
    }

    /**
     * Most intents replace one field. SetProgramMode also empties availableLocks and
     * locksToProgramDeviceIds, so lock lists chosen for an earlier fob or mode do not carry over.
     */
    override fun reducer(state: FobNavigationState, action: FobIntent) = when (action) {
        is FobIntent.SetTenant -> state.copy(tenant = action.tenant)

        is FobIntent.SetFob -> state.copy(fob = action.fob)

        is FobIntent.SetSelectedLock -> state.copy(selectedLock = action.lock)

        is FobIntent.SetProgramMode -> state.copy(
            fob = action.fob,
            programMode = action.mode,
            locksToProgramDeviceIds = emptySet(),
            availableLocks = emptyList(),
        )

        is FobIntent.SetAvailableLocks -> state.copy(availableLocks = action.locks)

        is FobIntent.SetLocksToProgram -> state.copy(locksToProgramDeviceIds = action.deviceIds)

        // This intent resets the fob, the mode and both lock collections, but keeps the tenant and
        // selectedLock.
        FobIntent.ClearFobSelection -> state.copy(
            fob = null,
            programMode = ProgramFobMode.NEW,
            locksToProgramDeviceIds = emptySet(),
            availableLocks = emptyList(),
        )
    }

    /**
     * Each action maps to exactly one intent with the same data.
     */
    fun handleEvent(event: FobAction) {
        when (event) {
            is FobAction.SetTenant -> stateReducer.onEvent(FobIntent.SetTenant(event.tenant))

            is FobAction.SetFob -> stateReducer.onEvent(FobIntent.SetFob(event.fob))

            is FobAction.SetSelectedLock -> stateReducer.onEvent(FobIntent.SetSelectedLock(event.lock))

            is FobAction.SetProgramMode -> stateReducer.onEvent(
                FobIntent.SetProgramMode(
                    mode = event.mode,
                    fob = event.fob
                )
            )

            is FobAction.SetAvailableLocks -> stateReducer.onEvent(FobIntent.SetAvailableLocks(event.locks))

            is FobAction.SetLocksToProgram -> stateReducer.onEvent(FobIntent.SetLocksToProgram(event.deviceIds))

            FobAction.ClearFobSelection -> stateReducer.onEvent(FobIntent.ClearFobSelection)
        }
    }
}
