/*
 * Handles BLE readiness changes: when ready, it replays the last published smart-lock list into
 * the view model, then refreshes scanning in every case.
 */
package com.elnorel.elnorel.feature.hometab

import app.hometab.shortcuts.BleState
import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger

class BleReadyCollector(
    private val model: HomeTabViewModel
) : FlowCollector<BleState> {
    
    override suspend fun emit(value: BleState) {
        handleBleReady(value)
    }
    
    suspend fun handleBleReady(state: BleState) {
        AppLogger.uiLogger.logInfo(model.tag, "BLE Ready: ${state.isReady}")

        if (state.isReady) {
            // The fourth slot of the device-list tuple holds smart locks; before the first
            // emission nothing is replayed.
            model.getDeviceListFlow().replayCache.lastOrNull()?.fourth?.let { locks ->
                model.onLocksLoaded(locks)
            }
        }

        model.refreshBleScanning()
    }
}
