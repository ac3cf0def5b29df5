package com.elnorel.elnorel.feature.cameras

import androidx.lifecycle.viewModelScope
import app.compose.cameras.KeyedItemsState
import app.support.TenantHolder
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.CameraRepository
import com.elnorel.elnorel.data.repository.CamerasResult
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.dto.Camera
import com.elnorel.elnorel.model.dto.CamerasResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import logging3.AppLogger
import network2.DoorLogRepository
import com.elnorel.elnorel.feature.cameras.LoadState2 as LoadState

class CamerasListViewModel(
    private val cameraRepository: CameraRepository,
    networkMonitor: DoorLogRepository  // For tracking network state
) : BaseViewModel<CamerasListViewState, CameraAction>(
    CamerasListViewState()
) {

    private var fetchJob: Job? = null
    var pageIndex = 0
    var pageCount = 0
    private var buildingGuid: String = ""
    private var lastBuildingGuId = ""
    private var lastQuery = ""
    private var lastConnectionState = true
    private var isInitialLoad = true

    private val paginator = KeyedItemsState<Camera>(keySelector = { it.id })

    /**
     * Raw search query input, debounced below
     */
    private val searchQueryFlow = MutableStateFlow("")
    /**
     * Keystrokes within 500 ms collapse into the last one. Typing back to the previous text emits
     * nothing.
     */
    private val debouncedSearchQuery = searchQueryFlow
        .debounce(500L)  // debounce for performance
        .distinctUntilChanged()  // prevents redundant calls

    var wasResumed = true

    /** The list's scroll position, kept here across the trip to a camera's detail screen. */
    var savedScrollIndex = 0
    var savedScrollOffset = 0
    var shouldRestoreScroll = false

    // StateFlows for reactive updates
    private val _camerasFlow: StateFlow<List<Camera>> =
        paginator.itemsFlow
    val camerasFlow: StateFlow<List<Camera>>
        get() = _camerasFlow

    private val errorFlow: StateFlow<String?> =
        paginator.errorFlow

    private val _hasMorePagesFlow: StateFlow<Boolean> =
        paginator.hasMoreFlow
    val hasMorePagesFlow: StateFlow<Boolean>
        get() = _hasMorePagesFlow

    val isRefreshing: StateFlow<Boolean>
        get() = paginator.refreshingFlow

    /**
     * UI state for cameras list
     */
    val uiState: StateFlow<ViewState> = combine(
        state,
        _camerasFlow,
        _hasMorePagesFlow,
               paginator.loadingFlow,
               paginator.refreshingFlow
           ) { _, _, _, _, _ ->
               computeViewState()
           }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ViewState.Loading)

    /**
     * This is held in a property so that the same instance can be removed in onCleared.
     */
    private val tenantListener: (BmxTenant?) -> Unit =
        { bmxTenant ->
            onTenantChanged(bmxTenant)
        }

    init {
        AppLogger.logger.debug("CamerasListViewModel", "CamerasListViewModel initialized")

        // Setup tenant listener for reactive building updates
        TenantHolder.addListener(tenantListener)

        observeSearchQuery()
        observeNetwork(networkMonitor)
        observePaginatedState()     // Observe paginator state changes for reactivity in the Connecting UI state
    }

    /**
     * Loading is checked first so that a cleared search shows a spinner instead of "no cameras"
     * while the unfiltered list loads.
     */
    private fun emptyStateFor(searchQuery: String, loading: Boolean): ViewState =
        when {
            loading -> ViewState.Loading
            searchQuery.isNotBlank() -> ViewState.EmptySearchResult
            else -> ViewState.Empty
        }

    /**
     * Core resolver for the ViewState.
     * This pure function derives the ViewState from a snapshot of the current state.
     */
    private fun resolveViewState(snapshot: CameraUiSnapshot): ViewState =
        when {
            // Case 1: Initial loading state
            snapshot.isInitialLoading && snapshot.isFirstLoad ->
                ViewState.Loading

            // Case 2: Connected but has cameras and error (ErrorWithCameras)
            snapshot.isConnected && snapshot.cameras.isNotEmpty() && snapshot.error != null ->
                ViewState.BackendErrorContent(snapshot.cameras)

            // Case 3: Offline with cached cameras
            !snapshot.isConnected && snapshot.cameras.isNotEmpty() ->
                ViewState.OfflineContent(snapshot.cameras)

            // Case 4: Disconnected with no cached cameras
            !snapshot.isConnected && !snapshot.isPaging ->
                ViewState.NetworkError

            // Case 5: Loaded (cameras exist)
            snapshot.cameras.isNotEmpty() ->
                ViewState.Content(snapshot.cameras)

            // Case 6: Refreshing (pull to refresh)
            snapshot.cameras.isEmpty() && snapshot.isRefreshing ->
                ViewState.Hidden

            // Case 7: Empty states (loading, no results, no cameras)
            // CRITICAL: Empty states apply only when there is no error
            snapshot.cameras.isEmpty() && snapshot.isConnected && !snapshot.isPaging && snapshot.error == null ->
                emptyStateFor(
                    searchQuery = snapshot.query,
                    loading = snapshot.lastQuery.isNotEmpty() && snapshot.query.isEmpty()
                )

            // Case 8: Error (connected, no cameras, has error)
            snapshot.error != null ->
                ViewState.BackendError

            // Case 9: Idle (safe default)
            else ->
                ViewState.Idle
        }


    /**
     * Fetches cameras for the current building, cancelling any fetch in progress
     */
    private fun fetchCameras() {
        // This blocks fetching before any tenant building has been received.
        if (buildingGuid.isEmpty()) {
            AppLogger.logger.error("CamerasListViewModel", "Cannot fetch cameras: buildingGuId is empty")
            return
        }

        // Cancel any ongoing fetch job before starting a new one
        fetchJob?.cancel()

        // Any running fetch is cancelled first, so only the newest query, page or building writes
        // into the paginator. The load state is computed inside the coroutine: Initial while the
        // first load for a building is pending, Refreshing when a reload flagged it, otherwise
        // Paging.
        fetchJob = viewModelScope.launch {
            // Determine and apply load state
            val loadState = resolveLoadState(
                initial = isInitialLoad,
                refreshing = paginator.refreshingFlow.value,
                paging = !isInitialLoad && !paginator.refreshingFlow.value
            )
            // Apply load state inside the coroutine
            applyLoadState(loadState)

            // Clear error
            paginator.setError(null)

            try {
                cameraRepository.fetchCamerasPage(
                    buildingId = buildingGuid,
                    page = paginator.page,
                    query = state.value.searchQuery
                ).collect { result ->
                    when (result) {
                        is CamerasResult.FallbackFromHttpError -> {
                            paginator.setError("Can't connect to cameras.")
                            // A fallback response still merges its cameras, so the list stays
                            // visible next to the error (ErrorWithCameras) instead of being
                            // replaced by it.
                            stateReducer.onEvent(CameraAction.SetError(result.error.message))
                            handleCamerasResponse(result.response)
                        }
                        is CamerasResult.Success -> {
                            paginator.setError(null)
                            handleCamerasResponse(result.response)
                        }
                        is CamerasResult.AccessRevoked -> {
                            // Clear the list when camera access is no longer granted
                            AppLogger.logger.info("CamerasListViewModel", "Camera access no longer granted; clearing list")
                            // Revoked access empties the list and clears the error, so the view
                            // falls through to the empty states rather than an error.
                            paginator.reset()
                            paginator.setError(null)
                            val idle = LoadState.Idle
                            applyLoadState(idle)
                            stateReducer.onEvent(CameraAction.SetLoadingState(idle))
                            if (isInitialLoad) isInitialLoad = false
                        }
                    }
                }
            } catch (ce: CancellationException) {
                // Expected cancellation
                AppLogger.logger.debug("CamerasListViewModel", "Fetch job cancelled")
            } catch (e: Exception) {
                // CancellationException is caught first, so a fetch replaced by a newer one is
                // never reported as an error.
                handleFetchError("Error fetching cameras", e)
            }
        }
    }

    /**
     * Handles errors raised while fetching cameras
     */
    private fun handleFetchError(message: String, e: Throwable) {
        AppLogger.logger.error("CamerasListViewModel", message, e)
        // The error goes into the paginator, and observePaginatedState mirrors it into reducer
        // state.
        paginator.setError(e.message)

        // Apply load state inside the coroutine
        val idle = LoadState.Idle
        applyLoadState(idle)
        stateReducer.onEvent(CameraAction.SetLoadingState(idle))
    }

    /**
     * Retries loading cameras if conditions are met
     */
    private fun retryIfNeeded() {
        // Retry only when another page exists and no page is in flight, to avoid overlapping page
        // requests.
        if (paginator.hasMoreFlow.value && !paginator.loadingFlow.value) {
            fetchCameras()
        }
    }

    /**
     * Observes network state and triggers reload on reconnection
     */
    private fun observeNetwork(networkMonitor: DoorLogRepository) {
        networkMonitor.connectivity()
            .onEach { isConnected ->
                AppLogger.logger.debug(
                    "CamerasListViewModel",
                    "Network changed: $isConnected (last: $lastConnectionState)"
                )

                stateReducer.onEvent(CameraAction.SetIsNetworkConnected(isConnected))

                // Trigger refresh when reconnecting
                if (!lastConnectionState && isConnected && buildingGuid.isNotEmpty()) {
                    AppLogger.logger.debug("CamerasListViewModel", "Network reconnected, refreshing cameras")
                    reloadCameras()
                }

                // This is updated after the check so that the check compares against the previous
                // emission.
                lastConnectionState = isConnected
            }
            .launchIn(viewModelScope)
    }

    /**
     * Observes the paginator state and mirrors it into the reducer state
     */
    private fun observePaginatedState() {
        viewModelScope.launch {
            combine(
                paginator.itemsFlow,
                paginator.loadingFlow,
                paginator.errorFlow,
                paginator.hasMoreFlow,
                paginator.refreshingFlow
            ) { _, loading, error, hasMore, refreshing ->
                // Update reducer state when paginator state changes
                stateReducer.onEvent(CameraAction.SetError(error))
                stateReducer.onEvent(CameraAction.SetHasMorePages(hasMore))

                // Update loading state once the initial load is done
                if (!isInitialLoad) {
                    // The return value is unused. The call matters for its side effect of
                    // dispatching SetLoadingState. Before the first load completes, the load state
                    // is left as fetchCameras set it.
                    resolveLoadState(
                        refreshing = refreshing, paging = loading
                    )
                }
            }.collect {
                // Flow collection needed to trigger recomposition
            }
        }
    }

    /**
     * Observes search query changes with debouncing
     */
    private fun observeSearchQuery() {
        viewModelScope.launch {
            debouncedSearchQuery.collect { query ->
                val queryChanged = query != lastQuery || (lastQuery.isNotEmpty() && query.isEmpty())

                if (queryChanged) {
                    paginator.reset()
                    // fetchCameras reads the query from reducer state, which QueryChanged updated
                    // before the debounce, so the fetch uses the latest text.
                    fetchCameras()
                }

                // lastQuery is updated only after the comparison. The empty-state resolver also
                // reads it to tell a cleared search from an empty building.
                lastQuery = query
            }
        }
    }

    /**
     * Reloads cameras from scratch
     */
    private fun reloadCameras() {
        // Refreshing is flagged before the fetch starts, so a non-initial reload resolves to
        // Refreshing rather than Paging.
        paginator.setRefreshing(true)
        paginator.reset()
        fetchCameras()
    }

    // Builds the current ViewState from the latest state
    private fun computeViewState(): ViewState {
        // Values are read at call time, not taken from the combine arguments, so every emission
        // sees the latest paginator and reducer state.
        return resolveViewState(
            CameraUiSnapshot(
                isConnected = state.value.isNetworkConnected,
                isOffline = state.value.isOffline,
                error = state.value.error,
                query = state.value.searchQuery,
                cameras = _camerasFlow.value,
                isRefreshing = paginator.refreshingFlow.value,
                isPaging = paginator.loadingFlow.value,
                isInitialLoading = state.value.loadingState == LoadState.Initial,
                isFirstLoad = isInitialLoad,
                lastQuery = lastQuery,
                isSuspended = state.value.isSuspended
            )
        )
    }

    /**
     * Determines the load state for state reducer
     */
    private fun resolveLoadState(initial: Boolean = false,
                                 refreshing: Boolean = false,
                                 paging: Boolean = false): LoadState {
        // Precedence is Initial, then Refreshing, then Paging, then Idle.
        val state: LoadState = when {
            initial -> {
                LoadState.Initial
            }
            refreshing -> {
                LoadState.Refreshing
            }
            paging -> {
                LoadState.Paging
            }
            else -> {
                LoadState.Idle
            }
        }
        // Every call dispatches to the reducer, including calls that only compute a value.
        stateReducer.onEvent(CameraAction.SetLoadingState(state))
        return state
    }

    /**
     * Whether cameras must be fetched for the given building
     */
    private fun shouldRefetch(guid: String): Boolean {
        // A refetch also happens while the load state is still Initial, so a repeat tenant event
        // for the same building before the first load finishes still loads it.
        return guid != lastBuildingGuId || state.value.loadingState == LoadState.Initial
    }

    /**
     * Applies load state to paginator
     */
    private fun applyLoadState(loadState: LoadState) {
        when (loadState) {
            LoadState.Paging -> {
                paginator.setLoading(true)
                paginator.setRefreshing(false)
            }
            LoadState.Refreshing -> {
                paginator.setRefreshing(true)
                paginator.setLoading(false)
            }
            else -> {
                paginator.setLoading(false)
                paginator.setRefreshing(false)
            }
        }
    }

    /**
     * Handles tenant changes and triggers building-related updates
     */
    private fun onTenantChanged(bmxTenant: BmxTenant?) {
        val building = bmxTenant?.building

        if (building != null) {
            // Update state
            stateReducer.onEvent(CameraAction.SetSuspendedState(building.suspended))

            val newBuildingGuid = building.guid

            val shouldFetch = shouldRefetch(newBuildingGuid)

            if (shouldFetch) {
                // Update building GUID
                buildingGuid = newBuildingGuid
                // Both GUIDs are updated before reloading, because fetchCameras reads buildingGuid
                // and shouldRefetch compares against lastBuildingGuId.
                lastBuildingGuId = newBuildingGuid

                // Fetch cameras for new building
                isInitialLoad = true
                // isInitialLoad is set before reloadCameras, so resolveLoadState picks Initial
                // even though refreshing is true.
                reloadCameras()
            }
        } else {
            AppLogger.logger.warning("CamerasListViewModel", "BmxTenant is null, fetching tenant.")
        }
    }

    /**
     * Handles a successful camera response
     */
    private fun handleCamerasResponse(response: CamerasResponse) {
        // Body of successful response
        val newCameras = response.data

        // Update the pagination state
        val totalPages = response.totalPages ?: 0
        // A null totalPages counts as 0, which means no more pages. For example, totalPages 3 with
        // page 1 gives true, and page 3 gives false.
        val hasMorePages = totalPages > paginator.page

        // Merge data into cameras list
        paginator.mergeItems(newCameras, moreAvailable = hasMorePages)

        // Back to idle load state
        val loadState = LoadState.Idle
        applyLoadState(loadState)

        // mark initial load as complete
        if (isInitialLoad) isInitialLoad = false

        // The load state goes to the paginator first, then to the reducer, so both agree before
        // uiState recomputes.
        stateReducer.onEvent(CameraAction.SetLoadingState(loadState))
    }

    /**
     * Public API for UI interactions
     */
    fun onEvent(event: CamerasEvent) {
        when (event) {
            is CamerasEvent.QueryChanged -> {
                stateReducer.onEvent(CameraAction.UpdateSearchQuery(event.query))
                // The reducer is updated first so that state.searchQuery is already current when
                // the debounced fetch reads it.
                searchQueryFlow.value = event.query
            }
            is CamerasEvent.Refresh -> {
                reloadCameras()
            }
            is CamerasEvent.LoadMore -> {
                retryIfNeeded()
            }
        }
    }

    // Reduce action into new state
    override fun reducer(
        state: CamerasListViewState,
        action: CameraAction
    ): CamerasListViewState =
        when (action) {
            is CameraAction.UpdateSearchQuery -> {
                state.copy(searchQuery = action.query)
            }

            is CameraAction.SetIsNetworkConnected -> {
                // The search bar is shown only when connected, past the initial load, and either
                // cameras exist or a query is active. That way, a search that returned nothing can
                // still be edited.
                state.copy(
                    isNetworkConnected = action.isConnected,
                    showSearchBar = action.isConnected &&
                            state.loadingState !is LoadState.Initial &&
                            (_camerasFlow.value.isNotEmpty() ||
                                    state.searchQuery.isNotEmpty())
                )
            }

            is CameraAction.SetLoadingState -> {
                // This rule is recomputed here because the load state is one of its inputs. The
                // camera list is read at reduce time.
                state.copy(
                    loadingState = action.loadingState,
                    showSearchBar = state.isNetworkConnected &&
                            action.loadingState !is LoadState.Initial &&
                            (_camerasFlow.value.isNotEmpty() ||
                                    state.searchQuery.isNotEmpty())
                )
            }

            is CameraAction.SetSuspendedState -> {
                state.copy(isSuspended = action.isSuspended)
            }

            is CameraAction.SetError -> {
                state.copy(error = action.error)
            }

            is CameraAction.SetHasMorePages -> {
                state.copy(hasMorePages = action.hasMore)
            }
        }

    /**
     * Removing the listener stops the holder from calling into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        // Remove tenant listener
        TenantHolder.removeListener(tenantListener)
    }

    companion object
}
