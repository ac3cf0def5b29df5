/*
 * Starts three device fetches concurrently with the same IDs and fetch policy, awaits each
 * returned flow, then drains the flows in turn into lists of access points, remote locks and smart
 * locks. Failed results are dropped rather than forwarded, and smart locks are kept only if they
 * support swipe-to-open or virtual keys. All three lists reach the collector together in one
 * successful Triple.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxAccessPointCapability
import com.elnorel.elnorel.domain.model.BmxRemoteLock
import com.elnorel.elnorel.domain.model.BmxSmartLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector

/**
 * As a CoroutineScope extension, the async fetches are children of the caller's scope and are
 * cancelled with it.
 */
internal suspend fun CoroutineScope.collectCardItems(
    collector: FlowCollector<Result<Triple<List<BmxAccessPoint>, List<BmxRemoteLock>, List<BmxSmartLock>>>>,
    impl: GraphQLRepositoryImpl,
    accessPointIds: List<String>,
    fetchPolicy: FetchPolicy,
) {
    val accessPointsData = async { impl.fetchAllAccessPoints(accessPointIds, fetchPolicy) }
    val remoteLocks = async { impl.fetchAllRemoteLocks(accessPointIds, fetchPolicy) }
    val ralvaTia = async { impl.fetchAllRalvaTia(accessPointIds, fetchPolicy) }
    // All three requests run concurrently; their flows are collected only after every one has finished.
    val accessPointsFlow = accessPointsData.await()
    val remoteLocksFlow = remoteLocks.await()
    val ralvaTiaFlow = ralvaTia.await()
    val apList: ArrayList<BmxAccessPoint> = ArrayList<BmxAccessPoint>()
    // getOrNull turns a failed batch into null, so errors only shorten the list; if every batch
    // fails the list is empty.
    accessPointsFlow.collect { value: Result<List<BmxAccessPoint>> ->
        val accessPointBatch = value.getOrNull()
        if (accessPointBatch != null) {
            apList.addAll(accessPointBatch)
        }
    }
    val remoteLockList: ArrayList<BmxRemoteLock> = ArrayList<BmxRemoteLock>()
    remoteLocksFlow.collect { value: Result<List<BmxRemoteLock>> ->
        val lockBatch = value.getOrNull()
        if (lockBatch != null) {
            remoteLockList.addAll(lockBatch)
        }
    }
    val smartLockList: ArrayList<BmxSmartLock> = ArrayList<BmxSmartLock>()
    ralvaTiaFlow.collect { value: Result<List<BmxSmartLock>> ->
        val smartLockBatch = value.getOrNull()
        if (smartLockBatch != null) {
            smartLockList.addAll(
                smartLockBatch.filter { smart: BmxSmartLock ->
                    smart.hasCapability(BmxAccessPointCapability.SwipeToOpen) ||
                        smart.hasCapability(BmxAccessPointCapability.VirtualKeys)
                },
            )
        }
    }
    collector.emit(
        Result.success(
            Triple(
                apList,
                remoteLockList,
                smartLockList,
            ),
        ),
    )
}
