/*
 * Applies smart-lock status updates: a known sync flag is written straight onto that lock, while
 * an update without one triggers a full access-point reload from the network.
 */
package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger
import smartlock.SmartLockStatusUpdate

class SmartLockStatusCollector(
    private val model: HomeTabViewModel
) : FlowCollector<SmartLockStatusUpdate> {
    
    override suspend fun emit(value: SmartLockStatusUpdate) {
        handleLockStatus(value)
    }
    
    suspend fun handleLockStatus(
        update: SmartLockStatusUpdate
    ) {
        AppLogger.coreLogger.logInfo(model.tag, "Smart lock status updated for lock: ${update.lockId}, inSync=${update.inSync}")
        // A null inSync falls back to that network reload instead of assuming a value.
        if (update.inSync != null) {
            model.updateSmartLockInSyncStatusFor(update.lockId, update.inSync)
        } else {
            model.refreshAccessPointsFromNetwork()
        }
    }
}
