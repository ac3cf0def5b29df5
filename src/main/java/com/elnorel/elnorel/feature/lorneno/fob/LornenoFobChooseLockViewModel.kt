/*
 * Backs a lock-picking screen. It loads the current tenant's Lorneno locks, scans for which of
 * them are in range, and shows only the nearby ones, narrowed by a search query. loadRalvaTia
 * fetches the locks and starts startNearbyLockScan. The scan's growing list of found locks goes
 * through NearbyLockIdCollector into lockStatusMap, and from there to the reducer as the filtered
 * list. allLocks, lockStatusMap and the state's search query are shared by the collector and by
 * search events, so either one can rebuild the visible list. Lock selection and cancel go out
 * through navigationEvents, and failures that leave nothing to show go out as a FobStepStart on
 * scanEvents.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.integration.LornenoProvider
import com.elnorel.elnorel.model.domain.DeviceBrand
import com.elnorel.elnorel.model.domain.LornenoLock
import com.elnorel.elnorel.model.domain.LornenoSmartLockDetails
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.runningFold
import logging3.AppLogger
import account.terms.CallService
import app.lorneno.ChooseLockViewState
import app.support.TenantHolder

class LornenoFobChooseLockViewModel(
    private val graphQLRepository: CallService,
    private val lornenoProvider: LornenoProvider,
    private val navigationViewModel: LornenoFobNavigationViewModel
) : BaseViewModel<ChooseLockViewState, LockListAction>(
    initialState = ChooseLockViewState()
) {
    // All Lorneno locks of the current tenant
    private var allLocks: List<LornenoLock> = emptyList()

    // Latest nearby lock results from the proximity scan
    private var nearbyLockIds: List<Pair<String, Boolean>> = emptyList()

    /**
     * Maps a deviceId to its paired flag from the latest scan snapshot. Its keys decide which
     * locks are visible at all.
     */
    private var lockStatusMap: Map<String, Boolean> = emptyMap()
    /**
     * Kept so a new scan or onCleared can cancel the running one.
     */
    private var scanJob: Job? = null

    /**
     * Has no buffer, so emit suspends until a collector takes the value. The callers therefore
     * emit from launched coroutines.
     */
    private val navigationChannel = MutableSharedFlow<LockSelection>()
    val navigationEvents: SharedFlow<LockSelection> = navigationChannel.asSharedFlow()

    /**
     * Buffers up to 10 steps for slow subscribers before emit suspends. With no subscribers,
     * emitted steps are dropped.
     */
    private val scanEventChannel = MutableSharedFlow<FobStep>(extraBufferCapacity = 10)
    val scanEvents: SharedFlow<FobStep> = scanEventChannel.asSharedFlow()

    private var selectedLockId: String? = null

    /**
     * Matching ignores case and takes a substring: the query " fRo " matches "Front Door". A blank
     * query returns the list unchanged.
     */
    private fun filterLocks(locks: List<LornenoLock>, query: String): List<LornenoLock> {
        val normalizedQuery = query.lowercase().trim()
        if (normalizedQuery.isEmpty()) {
            return locks
        }
        return locks.filter { it.name.lowercase().contains(normalizedQuery) }
    }

    // Merges lock list with proximity scan results
    private fun getLocksWithStatus(): List<LornenoLock> = allLocks
        .filter { lock ->
            lock.deviceId in lockStatusMap.keys
        }
        .map { lock ->
            val isPaired = lockStatusMap[lock.deviceId]
            // Copies each lock with the paired flag reported by the scan, so the original entries
            // in allLocks keep their own values.
            lock.copy(isPaired = isPaired ?: false)
        }

    init {
        // Loading starts as soon as the ViewModel is built, with no call needed from the UI.
        loadRalvaTia()
    }

    // Fetch user's Lorneno locks
    private fun loadRalvaTia() {
        // With no tenant it only logs. The loading flag and the list stay at their initial values,
        // and no scan event is emitted.
        val tenantId = TenantHolder.getCurrentTenant()?.id
        if (tenantId == null) {
            AppLogger.coreLogger.logErrorMessage(
                TAG,
                "No current tenant found. Lock scanning is not possible."
            )
            return
        }

        viewModelScope.launch {
            // Loading stays on until the scan completes, a non-empty list arrives, or a failure
            // branch turns it off.
            stateReducer.onEvent(LockListAction.SetLoading(isLoading = true))

            // Only the first result the flow emits is used. Anything emitted later is ignored.
            graphQLRepository.fetchRalvaTia(
                list = listOf(tenantId),
                policy = FetchPolicy.CacheAndNetwork
            ).first().onSuccess { allRalvaTia ->
                val lornenoLocks = allRalvaTia
                    ?.filter { it.brand == DeviceBrand.LORNENO }
                    ?.map { lock ->
                        val details = lock.details as? LornenoSmartLockDetails
                        // A lock without Lorneno details gets an empty deviceId, so the filter
                        // below drops it.
                        LornenoLock(
                            deviceId = details?.deviceId.orEmpty(),
                            name = lock.name,
                            siteId = details?.siteId.orEmpty()
                        )
                    }
                    ?.filter { it.deviceId.isNotEmpty() }
                    .orEmpty()

                // The scan uses the site of the first Lorneno lock, even one whose deviceId was
                // empty and filtered out above.
                val lornenoSiteId = allRalvaTia
                    ?.find { it.brand == DeviceBrand.LORNENO }
                    ?.let { lock ->
                        (lock.details as? LornenoSmartLockDetails)?.siteId
                    }

                // selectedLockId is given the site id, not a lock id.
                selectedLockId = lornenoSiteId
                // allLocks must be set before the scan starts, because every scan update is
                // checked against it.
                allLocks = lornenoLocks
                AppLogger.coreLogger.logInfo(
                    TAG,
                    "Loaded ${lornenoLocks.size} Lorneno smart locks for current user"
                )

                // A scan needs at least one usable lock and a site id. Otherwise the empty list
                // and the cleared loading flag end the flow, with no FobStepStart emitted.
                if (lornenoLocks.isNotEmpty() && lornenoSiteId != null) {
                    startNearbyLockScan(lornenoSiteId)
                } else {
                    // No Lorneno locks found, show an empty list
                    stateReducer.onEvent(LockListAction.UpdateFilteredLocks(emptyList()))
                    stateReducer.onEvent(LockListAction.SetLoading(isLoading = false))
                }
            }.onFailure { error ->
                AppLogger.coreLogger.logErrorMessage(
                    TAG,
                    "Error loading smart locks: ${error.message}",
                    error
                )
                // Reset to an empty state for degraded experience
                allLocks = emptyList()
                // Clearing the scan results as well keeps a later search from showing stale nearby
                // locks.
                nearbyLockIds = emptyList()
                lockStatusMap = emptyMap()
                stateReducer.onEvent(LockListAction.UpdateFilteredLocks(emptyList()))
                stateReducer.onEvent(LockListAction.SetLoading(isLoading = false))
                // On a load failure the UI is told to go back to the first fob step.
                scanEventChannel.emit(FobStep.FobStepStart.INSTANCE)
            }
        }
    }

    // Cleanup resources (e.g., scan streams) when the ViewModel is destroyed
    override fun onCleared() {
        super.onCleared()
        // Stops the provider scan's collector, if one is still running.
        scanJob?.cancel()
        scanJob = null
    }

    // Scans for nearby locks via the Lorneno provider and collects their IDs
    private fun startNearbyLockScan(siteId: String) {
        // Cancelling first means a reload from Confirm never leaves two collectors writing
        // lockStatusMap.
        scanJob?.cancel()
        scanJob = null
        // Reset so the UI can tell that a fresh scan is underway.
        stateReducer.onEvent(LockListAction.SetScanComplete(isComplete = false))

        scanJob = viewModelScope.launch {
            try {
                val initializationSuccess = lornenoProvider.initialize(siteId)
                // A failed init clears loading and sends FobStepStart, but leaves scanComplete
                // false.
                if (!initializationSuccess) {
                    AppLogger.coreLogger.logErrorMessage(
                        TAG,
                        "Lorneno provider initialization failed for siteId=$siteId"
                    )
                    stateReducer.onEvent(LockListAction.SetLoading(isLoading = false))

                    scanEventChannel.emit(FobStep.FobStepStart.INSTANCE)
                    return@launch
                }

                // The fold builds a growing snapshot. Finding A (paired) and then B (unpaired)
                // emits [], then [(A,true)], then [(A,true),(B,false)]. The first, empty snapshot
                // clears lockStatusMap, so the list stays empty until a lock is found.
                lornenoProvider.getLocksInRange()
                    .filterNotNull().runningFold(emptyList<Pair<String, Boolean>>()) { found, lock -> found + (lock.id to lock.isPaired) }
                    .onCompletion { cause ->
                        if (cause == null) {
                            AppLogger.coreLogger.logDebug(
                                TAG,
                                "Nearby lock scan completed"
                            )
                            stateReducer.onEvent(LockListAction.SetScanComplete(isComplete = true))
                            stateReducer.onEvent(LockListAction.SetLoading(isLoading = false))
                        }
                    }
                    .collect(
                        NearbyLockIdCollector(
                            scope = this@launch,
                            viewModel = this@LornenoFobChooseLockViewModel
                        )
                    )
            } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
                // The imported CancellationException is the JVM type that coroutine cancellation
                // uses. Rethrowing it lets the job cancel properly instead of being treated as a
                // scan error.
                when (e) {
                    is CancellationException -> {
                        AppLogger.coreLogger.logDebug(TAG, "Nearby lock scan cancelled")
                        throw e
                    }
                    else -> {
                        AppLogger.coreLogger.logErrorMessage(
                            TAG,
                            "Error in nearby lock scan: ${e.message}",
                            e
                        )
                        // Handle degraded experience based on current state
                        val currentLocks = stateReducer.value.filteredLocks
                        if (currentLocks.isNotEmpty()) {
                            stateReducer.onEvent(LockListAction.SetLoading(isLoading = false))
                        } else {
                            stateReducer.onEvent(LockListAction.SetLoading(isLoading = false))
                            scanEventChannel.emit(FobStep.FobStepStart.INSTANCE)
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty UpdateFilteredLocks leaves isLoading untouched, which is why callers send an
     * explicit SetLoading(false) after an empty list.
     */
    override fun reducer(
        state: ChooseLockViewState,
        action: LockListAction
    ): ChooseLockViewState = when (action) {
        is LockListAction.UpdateSearchQuery -> state.copy(searchQuery = action.query)
        is LockListAction.UpdateFilteredLocks -> {
            // A non-empty list ends loading by itself, so the first nearby lock found hides the
            // spinner before the scan finishes.
            val shouldUpdateLoading = state.isLoading && action.filteredLocks.isNotEmpty()
            state.copy(
                filteredLocks = action.filteredLocks,
                isLoading = if (shouldUpdateLoading) false else state.isLoading
            )
        }
        is LockListAction.SetLoading -> state.copy(isLoading = action.isLoading)
        is LockListAction.SetScanComplete -> state.copy(scanComplete = action.isComplete)
    }

    // Handles Event
    fun handleUiEvent(event: LockListEvent) {
        when (event) {
            is LockListEvent.OnSearchQueryChanged -> {
                // The query is stored before filtering so that later scan updates use it too.
                stateReducer.onEvent(LockListAction.UpdateSearchQuery(event.query))
                // The list is rebuilt from the latest scan snapshot, not from the list currently
                // shown, so clearing the query brings back every nearby lock.
                val locksWithStatus = getLocksWithStatus()
                val filteredLocks = filterLocks(locksWithStatus, event.query)
                stateReducer.onEvent(LockListAction.UpdateFilteredLocks(filteredLocks))
            }
            is LockListEvent.OnLockSelected -> {
                viewModelScope.launch {
                    navigationChannel.emit(LockSelection.LockSelected(event.lock))
                }
            }
            is LockListEvent.Cancel -> {
                // Handle cancel navigation
                viewModelScope.launch {
                    navigationChannel.emit(LockSelection.Clear)
                }
            }
            is LockListEvent.Confirm -> {
                // Confirm reruns the whole fetch, which cancels and restarts the scan once the
                // locks load.
                loadRalvaTia()
            }
        }
    }

    // Collector for nearby lock IDs
    private inner class NearbyLockIdCollector(
        private val scope: CoroutineScope,
        private val viewModel: LornenoFobChooseLockViewModel
    ) : FlowCollector<List<Pair<String, Boolean>>> {

        /**
         * Each value is a full snapshot, so it replaces the previous map rather than merging with
         * it.
         */
        override suspend fun emit(value: List<Pair<String, Boolean>>) {
            // Skips updates that arrive after the scan coroutine is cancelled.
            if (scope.isActive) {
                AppLogger.coreLogger.logDebug(TAG, "Updated nearby lock IDs: $value")
                viewModel.nearbyLockIds = value
                viewModel.lockStatusMap =
                    value.associate { it }
                val locksWithStatus = viewModel.getLocksWithStatus()
                // The current search query is applied, so scan updates never undo a search in
                // progress.
                val currentSearchQuery = viewModel.stateReducer.value.searchQuery
                val filteredLocks = viewModel.filterLocks(locksWithStatus, currentSearchQuery)
                viewModel.stateReducer.onEvent(LockListAction.UpdateFilteredLocks(filteredLocks))
            }
        }
    }

    companion object {
        private const val TAG = "LornenoFobChooseLockViewModel"
    }
}
