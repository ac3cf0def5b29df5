/*
 * Reacts to each sync result. Idle and error states clear the pending tap-to-unlock flag. Every
 * state is then forwarded as a ProcessState event. A registration without keys while a tap is
 * still pending clears the flag and requests the not-ready sheet.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.integration.SollaviaSyncResult
import kotlinx.coroutines.flow.FlowCollector

class AccessStateCollector(
    private val model: HomeTabViewModel
) : FlowCollector<SollaviaSyncResult> {
    
    override suspend fun emit(value: SollaviaSyncResult) {
        handleAccessState(value)
    }
    
    suspend fun handleAccessState(state: SollaviaSyncResult) {
        when (state) {
            SollaviaSyncResult.Idle,
            SollaviaSyncResult.GenericError,
            is SollaviaSyncResult.SpecificError -> {
                model.setTapToUnlockPending(false)
            }

            is SollaviaSyncResult.RegisteredNoKeys -> Unit
        }
        // Sent for every state, so subscribers always see ProcessState before any not-ready sheet
        // event that follows it.
        model.getDeviceListEventsFor().emit(TapToUnlockEvent.ProcessState(state))
        // A pending tap-to-unlock cannot proceed without keys
        if (state is SollaviaSyncResult.RegisteredNoKeys && model.isTapToUnlockPending()) {
            model.setTapToUnlockPending(false)
            model.getDeviceListEventsFor().emit(TapToUnlockEvent.ShowTapToUnlockNotReadySheet)
        }
    }
}
