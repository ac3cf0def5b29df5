/*
 * Watches the selected unit and, for each non-null selection, pushes the current tenant's access
 * points to the watch through WearDataSyncHelper. Each call to startListening launches another
 * collector in the shared Main-thread scope, so two calls sync twice per change.
 */
package com.elnorel.elnorel.integration.wear

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging3.AppLogger
import app.support.TenantHolder
import unitselection.UnitChangeUseCase

/**
 * Utility to set up wear data syncing when unit selection changes
 */
object WearUnitChangeListener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun startListening() {
        scope.launch {
            UnitChangeUseCase.selectedUnit.collect { selectedUnit ->
                if (selectedUnit != null) {
                    AppLogger.coreLogger.logInfo(
                        "WearUnitChangeListener",
                        "Unit changed to: ${selectedUnit.id}, syncing to wear app"
                    )

                    // The tenant comes from TenantHolder, not from the emitted unit, and a null
                    // tenant only logs a warning.
                    TenantHolder.getCurrentTenant()?.let { tenant ->
                        WearDataSyncHelper.sendAccessPointsToWear(tenant)
                        // sendAccessPointsToWear only launches its work, so this line runs before
                        // any fetch or send has finished.
                        AppLogger.coreLogger.logInfo(
                            "WearUnitChangeListener",
                            "✅ Wear data synced for unit change"
                        )
                    } ?: AppLogger.coreLogger.logWarningMessage(
                        "WearUnitChangeListener",
                        "No current tenant available for wear sync"
                    )
                }
            }
        }

        // Logged at once, because launch does not wait for the collection.
        AppLogger.coreLogger.logInfo(
            "WearUnitChangeListener",
            "Started listening for unit changes"
        )
    }
}
