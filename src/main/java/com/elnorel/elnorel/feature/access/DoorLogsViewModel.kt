/*
 * Backs a screen that lists door-release records for the current tenant, with paging,
 * pull-to-refresh, deletion and opening a viewer for a chosen release. Two sources are wired up at
 * construction: tenant changes from TenantHolder, which reset the list and start a first-page
 * load, and network connectivity, which retries a load after reconnecting. Background work posts
 * DoorLogsEvent values through stateReducer, and reducer turns each event into the next
 * AccessLogViewState, so the state changes only there. The UI drives everything else through
 * handleUiEvent, and one-off navigation requests go out on events rather than in the state.
 */
package com.elnorel.elnorel.feature.access

import account.terms.DoorRepository
import androidx.lifecycle.viewModelScope
import app.access.compose.AccessLogViewState
import app.support.TenantHolder
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.toDoorReleasePage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging3.AppLogger
import network2.NetworkMonitor

class DoorLogsViewModel(
    private val accessLogRepository: DoorRepository,
    networkMonitor: NetworkMonitor
) :
    BaseViewModel<AccessLogViewState, DoorLogsEvent>(initialState = AccessLogViewState()) {

    /**
     * Last non-null tenant received; a null update leaves it unchanged, so later loads keep using
     * the previous tenant's id.
     */
    private var tenant: BmxTenant? = null

    /**
     * Held so loadNextPage can refuse to start a second page request while one is still active,
     * and so onCleared can cancel it.
     */
    private var nextPageJob: Job? = null

    // Set on construction and never read
    private var isFirstLoad = true

    /**
     * Created with no replay or buffer, so emit only reaches collectors subscribed at that moment;
     * an event sent with no collector is not kept.
     */
    private val mutableEvents = MutableSharedFlow<DoorViewerEvent>()

    val events: SharedFlow<DoorViewerEvent> = mutableEvents


    /**
     * Stored in a field so the same lambda instance goes to both addListener and removeListener;
     * it sits above init because property initializers and init blocks run in source order and
     * init reads it.
     */
    private val tenantListener: (BmxTenant?) -> Unit =
        { onTenantChanged(it) }

    init {
        TenantHolder.addListener(tenantListener)

        // Collected in viewModelScope, so this subscription ends when the view model is cleared.
        networkMonitor.getConnectionFlow()
            .onEach { isConnected ->

                AppLogger.uiLogger.logDebug(
                    tag = TAG,
                    message = "Network changed: $isConnected"
                )

                val currentState = state.value

                // Reloads only when connected, not already loading, and either the last attempt
                // failed or nothing has loaded yet. Example: after a failed load (errorMessage
                // set, hasLoaded true) a reconnect reloads; after a successful one (errorMessage
                // null, hasLoaded true) it does not.
                if (isConnected && !currentState.isLoading && (currentState.errorMessage != null || !currentState.hasLoaded)) {
                    AppLogger.uiLogger.logDebug(
                        tag = TAG,
                        message = "Network reconnected; loading door releases"
                    )
                    loadDoorReleases()
                }

                // The reload check above read the state captured before this connectivity update.
                stateReducer.onEvent(DoorLogsEvent.SetIsNetworkConnected(isConnected))

            }.launchIn(viewModelScope)
    }

    /**
     * Marks the release as being deleted and asks the repository to delete it by releaseId. The
     * release is removed from the list only when the call returns true; a false result or a thrown
     * exception becomes a deletion error instead.
     */
    private fun deleteDoor(release: BmxDoorRelease): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            stateReducer.onEvent(DoorLogsEvent.DeletionInProgress(release.releaseId))
            try {
                val result = accessLogRepository.deleteDoor(release.releaseId)
                if (result) {
                    // Log successful deletion
                    AppLogger.uiLogger.logInfo(
                        tag = TAG,
                        message = "Successfully deleted door: ${release.releaseId}"
                    )
                    // The reducer removes this release by equality on the whole BmxDoorRelease,
                    // not by releaseId.
                    stateReducer.onEvent(DoorLogsEvent.DoorsDeleted(listOf(release)))
                } else {
                    stateReducer.onEvent(DoorLogsEvent.DeletionError("Failed to delete access log"))
                }
            } catch (e: Exception) {
                // Log unexpected errors during door deletion
                AppLogger.uiLogger.logErrorMessage(
                    tag = TAG,
                    message = "Error deleting door: ${release.releaseId}",
                    throwable = e
                )
                stateReducer.onEvent(
                    DoorLogsEvent.DeletionError(
                        e.message ?: "Unexpected error during deletion"
                    )
                )
            }
        }
    }

    /**
     * Loads the first page (null cursor) for the current tenant and replaces the whole list with
     * each response the flow emits. showPullToRefresh only selects which flag is raised while
     * loading: isRefreshing for a user refresh, isLoading otherwise.
     */
    private fun loadDoorReleases(showPullToRefresh: Boolean = false): Job {
        return viewModelScope.launch(Dispatchers.IO) {

            AppLogger.uiLogger.logDebug(
                tag = TAG,
                message = "Loading door releases, showPullToRefresh: $showPullToRefresh"
            )
            
            if (showPullToRefresh) {
                stateReducer.onEvent(DoorLogsEvent.Refreshing(true))
            } else {
                stateReducer.onEvent(DoorLogsEvent.Loading(true))
            }

            try {
                // collect returns Unit, so the run branch below executes only when there is no
                // tenant or its id is null.
                tenant?.id?.let { tenantId ->
                    val fetchPolicy = FetchPolicy.NetworkFirst
                    accessLogRepository.observeDoorReleases(
                        tenantIds = listOf(tenantId),
                        nextPageCursor = null,
                        fetchPolicy = fetchPolicy
                    ).collect { apolloResponse ->
                        if (apolloResponse.hasErrors()) {
                            // Only the first GraphQL error message reaches the state.
                            stateReducer.onEvent(
                                DoorLogsEvent.Error(
                                    apolloResponse.errors?.firstOrNull()?.message ?: "Unknown error"
                                )
                            )
                        } else {
                            // A response without data is treated as an empty page: the list
                            // becomes empty and the cursor null, which also stops further paging.
                            val data = apolloResponse.data
                            // Convert data to DoorReleasePage before passing
                            val doorPage = data?.let { it.toDoorReleasePage() }
                            stateReducer.onEvent(
                                DoorLogsEvent.DoorLogsLoaded(
                                    doorPage?.results ?: emptyList(),
                                    doorPage?.nextPageCursor
                                )
                            )
                        }
                    }
                } ?: run {
                    stateReducer.onEvent(DoorLogsEvent.Error("No tenant available"))
                }
            } catch (e: Exception) {
                stateReducer.onEvent(DoorLogsEvent.Error(e.message ?: "Failed to load doors"))
            } finally {
                // Loading(false) keeps any errorMessage posted above.
                stateReducer.onEvent(DoorLogsEvent.Loading(false))
                // Loading(false) is posted in both modes, so isLoading always ends false, and
                // Refreshing(false) is added only for a pull-to-refresh.
                if (showPullToRefresh) stateReducer.onEvent(DoorLogsEvent.Refreshing(false))
            }
        }
    }

    /**
     * Appends the next page to the current list. It returns early when there is no cursor (no more
     * pages, or nothing loaded yet) or when an earlier page job is still active, so repeated
     * scroll triggers start at most one request at a time.
     */
    private fun loadNextPage() {
        if (state.value.nextPageCursor == null) {
            AppLogger.uiLogger.logDebug(TAG, "No next page cursor; skipping next page load")
            return
        }

        if (nextPageJob?.isActive == true) {
            AppLogger.uiLogger.logDebug(TAG, "Next page load already in progress")
            return
        }

        nextPageJob = viewModelScope.launch(Dispatchers.IO) {

            // Without a tenant the coroutine ends before LoadingNextPage is raised, so no flags
            // change.
            val tenantId = tenant?.id ?: return@launch

            stateReducer.onEvent(DoorLogsEvent.LoadingNextPage(true))
            try {

                // The cursor is read from state when the request starts; collectLatest cancels
                // handling of an earlier response if a newer one arrives.
                accessLogRepository.observeDoorReleases(
                    tenantIds = listOf(tenantId),
                    nextPageCursor = state.value.nextPageCursor,
                    fetchPolicy = FetchPolicy.NetworkFirst
                ).collectLatest { apolloResponse ->
                    if (apolloResponse.hasErrors()) {
                        val errorMsg = apolloResponse.errors?.firstOrNull()?.message ?: "Unknown error"
                        AppLogger.uiLogger.logErrorMessage(
                            tag = TAG,
                            message = "Error loading next page: $errorMsg"
                        )
                        // Through the reducer, an error also clears isLoading, isRefreshing and
                        // isLoadingNextPage and sets hasLoaded.
                        stateReducer.onEvent(DoorLogsEvent.Error(errorMsg))
                    } else {
                        val data = apolloResponse.data
                        val doorPage = data?.let { it.toDoorReleasePage() }

                        AppLogger.uiLogger.logDebug(
                            tag = TAG,
                            message = "Next page loaded, items: ${doorPage?.results?.size}, next cursor: ${doorPage?.nextPageCursor}"
                        )

                        // Merge existing doors with new ones and deduplicate by releaseId
                        val newDoors = doorPage?.results ?: emptyList()
                        // DoorLogsLoaded replaces the list, so the merge has to happen here.
                        // distinctBy keeps the first entry per releaseId: existing ids [1, 2, 3]
                        // plus new [3, 4] give [1, 2, 3, 4], with the already shown 3 kept.
                        val mergedDoors = (state.value.doors + newDoors)
                            .distinctBy { it.releaseId } // Remove duplicates
                        
                        stateReducer.onEvent(
                            DoorLogsEvent.DoorLogsLoaded(
                                doors = mergedDoors,
                                nextPageCursor = doorPage?.nextPageCursor
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                AppLogger.uiLogger.logErrorMessage(
                    tag = TAG,
                    message = "Failed to load next page",
                    throwable = e
                )
                stateReducer.onEvent(
                    DoorLogsEvent.Error("Failed to load more items")
                )
            } finally {
                stateReducer.onEvent(DoorLogsEvent.LoadingNextPage(false))
            }
        }
    }

    /**
     * A non-null tenant is stored before TenantUpdated is posted, because the reducer starts
     * loadDoorReleases, which reads this field.
     */
    private fun onTenantChanged(tenant: BmxTenant?) {

        if (tenant != null) {
            this@DoorLogsViewModel.tenant = tenant
            stateReducer.onEvent(DoorLogsEvent.TenantUpdated(tenant.id))
        } else {

            AppLogger.uiLogger.logWarningMessage(
                tag = TAG,
                message = "BmxTenant is null"
            )

            stateReducer.onEvent(DoorLogsEvent.Error("No tenant available"))
        }
    }

    /**
     * Removing the same listener instance stops TenantHolder from reaching this cleared view
     * model; coroutines in viewModelScope end with the scope.
     */
    override fun onCleared() {
        super.onCleared()
        TenantHolder.removeListener(tenantListener)
        nextPageJob?.cancel()
        nextPageJob = null
    }

    /**
     * Maps each event to a copy of the state; apart from logging, only TenantUpdated has a side
     * effect, starting a load.
     */
    override fun reducer(
        state: AccessLogViewState,
        action: DoorLogsEvent
    ): AccessLogViewState =
        when (action) {

            is DoorLogsEvent.Loading -> state.copy(
                isLoading = action.isLoading,
                errorMessage = if (action.isLoading) null else state.errorMessage
            )

            is DoorLogsEvent.LoadingNextPage -> state.copy(isLoadingNextPage = action.isLoading)

            is DoorLogsEvent.Refreshing -> state.copy(isRefreshing = action.isRefreshing)

            is DoorLogsEvent.Error -> state.copy(
                isLoading = false,
                isLoadingNextPage = false,
                isRefreshing = false,
                hasLoaded = true,
                errorMessage = action.message
            )

            is DoorLogsEvent.DoorLogsLoaded -> {

                AppLogger.uiLogger.logDebug(
                    tag = TAG,
                    message = "DoorsLoaded: current=${state.doors.size}, new=${action.doors.size}, isLoadingNext=${state.isLoadingNextPage}"
                )

                // Any successful page clears every loading flag and the error, and marks the list
                // as loaded.
                state.copy(
                    doors = action.doors,
                    nextPageCursor = action.nextPageCursor,
                    isLoading = false,
                    isLoadingNextPage = false,
                    isRefreshing = false,
                    hasLoaded = true,
                    errorMessage = null
                )
            }

            is DoorLogsEvent.DeletionInProgress -> state.copy(
                deletingDoorId = action.doorId,
                deletionError = null,
                deletionSuccessful = false
            )

            is DoorLogsEvent.DeletionError -> state.copy(
                deletingDoorId = null,
                deletionError = action.message,
                deletionSuccessful = false
            )

            is DoorLogsEvent.DoorsDeleted -> {

                AppLogger.uiLogger.logDebug(
                    tag = TAG,
                    message = "Deleting doors: ${action.doors.map { it.releaseId }}"
                )

                // Subtracting a set removes every list element equal to one in the set, so
                // repeated copies of a deleted release are removed too.
                state.copy(
                    doors = state.doors - action.doors.toSet(),
                    deletingDoorId = null,
                    deletionError = null,
                    deletionSuccessful = true
                )
            }

            is DoorLogsEvent.TenantUpdated -> {
                // Starts a first-page load for the new tenant while the returned state drops the
                // previous tenant's doors; hasLoaded false lets a later reconnect retry if this
                // load never completes.
                loadDoorReleases()
                state.copy(doors = emptyList(), hasLoaded = false)
            }

            is DoorLogsEvent.SetIsNetworkConnected -> state.copy(isNetworkAvailable = action.isConnected)
        }

    /**
     * Entry point for UI actions; each branch logs and delegates, and the paging and deletion
     * guards live in the called methods.
     */
    fun handleUiEvent(event: AccessLogUiEvent) {
        when (event) {
            AccessLogUiEvent.LoadNextPage -> {
                AppLogger.uiLogger.logDebug(
                    tag = TAG,
                    message = "LoadNextPage event received"
                )
                loadNextPage()
            }

            AccessLogUiEvent.RefreshRequested -> {
                AppLogger.uiLogger.logDebug(
                    tag = TAG,
                    message = "ManualRefresh event received"
                )
                // true raises isRefreshing instead of isLoading while the first page reloads.
                loadDoorReleases(true)
            }

            is AccessLogUiEvent.DoorReleaseRequested -> {
                AppLogger.uiLogger.logDebug(
                    tag = TAG,
                    message = "DeleteDoor event received for door: ${event.release.releaseId}"
                )
                deleteDoor(event.release)
            }

            is AccessLogUiEvent.DoorOpenRequested -> {
                AppLogger.uiLogger.logDebug(
                    tag = TAG,
                    message = "OnAccessLogSelected event received for door: ${event.release.releaseId}, method: ${event.release.releaseMethod}"
                )

                // emit suspends, so it runs in a coroutine; LICENSE_PLATE releases go to the
                // license plate viewer and every other release method goes to the legacy viewer.
                viewModelScope.launch {

                    if (event.release.releaseMethod == BmxDoorRelease.DoorReleaseMethod.LICENSE_PLATE) {

                        AppLogger.uiLogger.logDebug(
                            tag = TAG,
                            message = "Using LICENSE_PLATE viewer for door: ${event.release.releaseId}"
                        )

                        mutableEvents.emit(AccessLogUiEvent.OpenLicensePlateViewer(event.release))

                    } else {

                        AppLogger.uiLogger.logDebug(
                            tag = TAG,
                            message = "Using standard door viewer for door: ${event.release.releaseId}, method: ${event.release.releaseMethod}"
                        )

                        mutableEvents.emit(AccessLogUiEvent.OpenLegacyViewer(event.release))
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "DoorLogsViewModel"
    }
}
