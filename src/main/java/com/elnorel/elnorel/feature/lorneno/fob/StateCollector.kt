/*
 * Syncs incoming navigation states into the view model's store and skips any state that lacks a
 * tenant or a fob. A change of tenant, fob or mode clears the cached locks and access code,
 * re-initializes the store, reloads tenant data and refreshes Bluetooth state. If none of these
 * changed, only a changed selected lock is dispatched, or else a changed list of locks to program,
 * and either update carries the cached access code.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import kotlinx.coroutines.flow.FlowCollector
import app.lorneno.FobNavigationState

internal class StateCollector(
    private val viewModel: LornenoFobProgramViewModel
) : FlowCollector<FobNavigationState> {

    override suspend fun emit(value: FobNavigationState) = handleState(value)

    private suspend fun handleState(state: FobNavigationState) {
        val tenant = state.tenant ?: return
        val fob = state.fob ?: return
        val freshLock = state.selectedLock
        val mode = state.programMode

        val current = viewModel.store.value
        val contextChanged = current.tenant?.id != tenant.id ||
            current.fob?.id != fob.id ||
            current.mode != mode

        if (contextChanged) {
            viewModel.ralvaTia = emptyList()
            viewModel.accessCode = null
            viewModel.store.dispatch(FobAction2.Initialize(fob, tenant, freshLock, mode))
            viewModel.startLoadTenantProgramData(tenant.id)
            viewModel.dispatchBluetoothState()
            return
        }

        // Each emission applies at most one update, because a lock change returns before the
        // locks-to-program list is compared.
        if (current.selectedLock?.deviceId != freshLock?.deviceId) {
            viewModel.store.dispatch(FobAction2.SetSelectedLock(freshLock, viewModel.accessCode))
            return
        }

        if (current.locksToProgramDeviceIds != state.locksToProgramDeviceIds) {
            viewModel.store.dispatch(
                FobAction2.SetLocksToProgram(state.locksToProgramDeviceIds, viewModel.accessCode)
            )
        }
    }
}
