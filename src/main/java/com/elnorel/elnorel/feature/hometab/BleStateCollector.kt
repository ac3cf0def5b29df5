/*
 * Receives each BluetoothState emitted by a flow, logs it at debug level and hands it to the
 * fragment's handleBleStateStatic.
 */
package com.elnorel.elnorel.feature.hometab

import yale.ble.BluetoothState
import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger

class BleStateCollector(
    private val fragment: HomeTabFragment,
) : FlowCollector<BluetoothState> {
    /**
     * Delegates directly, so collectBleState1 holds all the per-value work.
     */
    override suspend fun emit(value: BluetoothState) {
        collectBleState1(value)
    }

    suspend fun collectBleState1(state: BluetoothState) {
        AppLogger.getLocalLogger().logDebug("HomeTabFragment", "BLE State collected: $state")
        fragment.handleBleStateStatic(state)
    }
}
