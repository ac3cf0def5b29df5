/*
 * Fetches card items for one tenant, turns each access point into its wear form and hands the list
 * to WearCommunicationManager for delivery to the watch. The work runs in a singleton Main-thread
 * scope, so callers return at once, and the repository and manager come lazily from Koin.
 */
package com.elnorel.elnorel.integration.wear

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging3.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import account.terms.CallService
import wear.data.WearAccessPoint
import wear.data.WearAccessPointList

/**
 * Helper class to sync data to wear devices
 */
object WearDataSyncHelper : KoinComponent {
    /**
     * The SupervisorJob keeps one failed sync from cancelling the scope, so later calls still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val repository: CallService by inject()
    private val communicationManager: WearCommunicationManager by inject()

    fun sendAccessPointsToWear(tenant: BmxTenant) {
        // Reading the lazy injected property here resolves the manager on the calling thread,
        // before the coroutine starts.
        val manager = communicationManager
        scope.launch {
            try {
                // Each flow emission that succeeds with a non-null access point list gets its own
                // send, and failed results are skipped silently. An exception from the flow ends
                // collection and lands in the catch below.
                repository
                    .fetchCardItems(listOf(tenant.id), FetchPolicy.NetworkFirst)
                    .collect { result ->
                        result.getOrNull()?.let { (accessPoints, _, _) ->
                            if (accessPoints != null) {
                                val wearAccessPoints = accessPoints
                                    .map { WearAccessPoint(
                                        id = it.id,
                                        name = it.name,
                                        tenantId = it.tenantId,
                                        legacyId = it.legacyId
                                    ) }

                                val accessPointList = WearAccessPointList(
                                    accessPoints = wearAccessPoints,
                                    tenantName = tenant.name,
                                    buildingName = tenant.building?.name,
                                    lastSync = System.currentTimeMillis()
                                )

                                // sendAccessPointsToWatch returns quietly when GMS is unsupported
                                // and catches its own errors, so the log below is written even
                                // when nothing reached the watch.
                                manager.sendAccessPointsToWatch(accessPointList)
                                AppLogger.coreLogger.logInfo(
                                    "WearDataSync",
                                    "Sent ${wearAccessPoints.size} access points to watch"
                                )
                            }
                        }
                    }
            } catch (e: Exception) {
                AppLogger.coreLogger.logError("WearDataSync", "Error sending access points to wear: ${e.message}")
            }
        }
    }

}
