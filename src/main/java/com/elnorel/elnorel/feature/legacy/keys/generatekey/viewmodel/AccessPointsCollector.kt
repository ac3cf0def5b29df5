/*
 * Turns each fetch result of access points, remote locks and smart locks into the device list held
 * by VirtualKeysViewModel, or into an error message for it. A successful result is filtered,
 * merged and passed to setDevices, which replaces the whole stored list and refilters it for the
 * current key type. A failed result has its BmxError message resource id emitted on the view
 * model's errorFlow.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel

import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxAccessPointCapability
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxError
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.hasCapability
import kotlinx.coroutines.flow.FlowCollector

internal class AccessPointsCollector (private val model: VirtualKeysViewModel) : FlowCollector<Result<Triple<List<BmxAccessPoint>?, List<BmxRemoteLock>?, List<BmxSmartLock>?>>> {
        override suspend fun emit(value: Result<Triple<List<BmxAccessPoint>?, List<BmxRemoteLock>?, List<BmxSmartLock>?>>) {
            val list = mutableListOf<BmxDevice>()
            val triple = value.getOrNull()
            if (triple != null) {
                // Only devices with the VirtualKeys capability are kept. A null list for any kind
                // counts as empty, and the merged order is access points, then remote locks, then
                // smart locks.
                val accessPointList = triple.first?.filter {
                    it.hasCapability(BmxAccessPointCapability.VirtualKeys)
                }
                val remoteLockList = triple.second?.filter {
                    it.hasCapability(BmxAccessPointCapability.VirtualKeys)
                }
                val smartLockList = triple.third?.filter {
                    it.hasCapability(BmxAccessPointCapability.VirtualKeys)
                }
                list.addAll(accessPointList ?: emptyList())
                list.addAll(remoteLockList ?: emptyList())
                list.addAll(smartLockList ?: emptyList())

                model.setDevices(list)
            } else {
                // errorFlow has no replay, so this id is dropped if no screen is collecting at
                // that moment.
                value.exceptionOrNull()?.let {
                    model.errorFlow.emit((it as BmxError).messageResId)
                }
            }
        }
    }
