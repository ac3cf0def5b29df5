/*
 * Applies one network load of access points, remote locks and smart locks for a tenant. Failed or
 * stale results are dropped. Otherwise it keeps optimistic lock sync flags, derives elevators and
 * publishes all four lists as one device-list emission. Lock, BLE scanning and proximity
 * follow-ups then run in that order.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxElevator
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.dto.Quadruple
import logging3.AppLogger
import smartlock.RecentLockTracker

class CardItemsCollector(
    private val tenant: BmxTenant,
    private val model: HomeTabViewModel
) {
    
    suspend operator fun invoke(result: Result<Triple<List<BmxAccessPoint>?, List<BmxRemoteLock>?, List<BmxSmartLock>?>>) {
        // A failed load returns silently and leaves previously published devices in place.
        val selected = result.getOrNull() ?: return
        val currentTenant = model.getSelectedTenant()
        // The selected tenant may have changed while this load ran; applying it would show another
        // tenant's devices.
        if (tenant.id != currentTenant?.id) {
            AppLogger.coreLogger.logInfo(
                model.tag,
                "Ignoring stale access points for tenant ${tenant.id}; current is ${currentTenant?.id}"
            )
            return
        }
        val (accessPoints, remoteLocks, ralvaTiaFromNetwork) = selected

        model.setAccessPoints(accessPoints ?: emptyList())

        // For a lock the tracker flags as recently locked, a network inSync=false loses to a
        // last-published inSync=true. Example: published true and network false gives true.
        val ralvaTia = ralvaTiaFromNetwork?.map { netLock ->
            if (RecentLockTracker.isRecentlyLocked(netLock.id)) {
                val current = model.getDeviceListFlow().replayCache.lastOrNull()
                    ?.fourth?.find { it.id == netLock.id }
                if (current != null && current.inSync) {
                    AppLogger.coreLogger.logInfo(model.tag, "Preserving optimistic inSync=true for recently synced lock: ${netLock.id}")
                    netLock.copy(inSync = true)
                } else {
                    netLock
                }
            } else {
                netLock
            }
        }

        AppLogger.coreLogger.logInfo(model.tag, "Access Points: ${accessPoints?.size}")
        AppLogger.coreLogger.logInfo(model.tag, "Remote Locks: ${remoteLocks?.size}")
        AppLogger.coreLogger.logInfo(model.tag, "Smart Locks: ${ralvaTia?.size}")

        val elevatorsFromAccessPoints = mutableListOf<BmxElevator>()
        accessPoints?.let { aps ->
            elevatorsFromAccessPoints.addAll(model.getElevatorsFor(aps))
        }

        // Null lists pass through as null here, unlike the empty list given to setAccessPoints
        // above.
        model.getDeviceListFlow().emit(
            Quadruple(accessPoints, remoteLocks, elevatorsFromAccessPoints, ralvaTia)
        )

        model.refreshMoreThanTenDevices()
        // The tenant-switch flag is cleared only after the new tenant's devices are published.
        model.getTenantSelectedLiveData().value = false

        ralvaTia?.let { model.onLocksLoaded(it) }
        model.refreshBleScanning()

        // An empty list is used when the proximity cache has nothing fresh.
        val cachedBleDevices = model.getProximityDeviceCache().devicesIfFresh()

        model.onAccessPointsLoaded(
            cachedBleDevices ?: emptyList()
        )
    }
}
