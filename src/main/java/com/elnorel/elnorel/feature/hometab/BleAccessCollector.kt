/*
 * Receives each BleState emitted by a flow, logs it at info level and pushes it into the
 * fragment's adapter.
 */
package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger
import app.hometab.shortcuts.BleState

class BleAccessCollector(
    private val fragment: HomeTabFragment,
) : FlowCollector<BleState> {
    override suspend fun emit(value: BleState) {
        collectBleAccess1(value)
    }

    suspend fun collectBleAccess1(bleState: BleState) {
        AppLogger.getLocalLogger().logInfo("HomeTabFragment", "BLE access: $bleState")
        // The adapter is read from the fragment on every emission, not captured once.
        fragment.mAdapter.setBleState(bleState)
    }
}
