/*
 * Shows the camera list: it collects the view model's flows, draws a scaffold with a top bar,
 * search field and suspended banner, and picks the body from a ViewState. The public overload owns
 * the wiring: it reads the flows, keeps the LazyListState, builds the click and event callbacks,
 * and passes plain values to the private overload that draws. Scrolling state is shared with the
 * view model in a set order: a camera click stores the first visible index and offset and sets
 * shouldRestoreScroll before opening the detail fragment, and on return the first effect waits for
 * enough items, scrolls back and clears the flag. A second effect sends LoadMore once the last
 * camera row is visible and no refresh is running.
 */
package com.elnorel.elnorel.feature.cameras

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import banner.SuspendedBanner
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Camera
import app.compose.cameras.CameraItem
import com.fullstory.compose.fsMask
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import loader.LoadingIndicator
import logging3.AppLogger
import modifiers.withScreenDefaults
import org.koin.androidx.compose.koinViewModel
import ui.textfield.BmxSearchField
import theme.ButterflyTheme
import app.theme.ButterflyThemeAccessor
import app.theme.swatch90
import component.topbar.AppTopBar

@Composable
fun CamerasListScreen(
    modifier: Modifier = Modifier,
    model: CamerasListViewModel = koinViewModel()
) {
    // uiState and viewState are collected with lifecycle awareness, so they pause while the
    // lifecycle is stopped; refreshing and cameras use plain collectAsState and are passed on as
    // State objects, so the paging effect reads their current value at each emission instead of a
    // value captured at launch.
    val uiState = model.state.collectAsStateWithLifecycle()
    val refreshing = model.isRefreshing.collectAsState()
    val cameras = model.camerasFlow.collectAsState()
    val viewState = model.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val context = LocalContext.current
    // This is null when the context is not an AppCompatActivity; the click handler then only logs
    // a warning.
    val activity = context as? AppCompatActivity

    // Restores the saved scroll position once enough items have been laid out.
    LaunchedEffect(model.savedScrollIndex) {
        // The effect restarts only when savedScrollIndex changes, and the flag gates it, so a
        // restore happens once per click; an index of zero or below skips it, along with any saved
        // offset.
        if (!model.shouldRestoreScroll || model.savedScrollIndex <= 0) return@LaunchedEffect
        // The count must be strictly greater than the index so that the target row exists. For
        // example, a saved index of 12 waits for at least 13 laid-out items, counting any header
        // and the footer item; first() then stops collecting.
        snapshotFlow { listState.layoutInfo.totalItemsCount }
            .filter { count -> count > model.savedScrollIndex }
            .first()
        // Suspends until the next frame, so the scroll is issued after the frame in which the
        // count was reached.
        withFrameNanos { }
        listState.scrollToItem(model.savedScrollIndex, model.savedScrollOffset)
        // Cleared here so a later change of savedScrollIndex does not scroll again; only
        // onCameraClick sets it back to true.
        model.shouldRestoreScroll = false
    }

    // Asks for the next page when the end of the list becomes visible.
    LaunchedEffect(listState) {
        // These are layout indices, which include any header and the always-present footer item.
        // With 20 cameras and no header, lastIndex is 19 and the effect fires when row 19 becomes
        // the last visible one. Null, from an empty layout, is filtered out, and with no cameras
        // lastIndex is -1, so any index passes. distinctUntilChanged suppresses repeats only, so
        // 19, 20, 19 sends three events.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .filter { index -> index != null && index >= getCameras(cameras).lastIndex }
            .distinctUntilChanged()
            .collect {
                // Skipped while a refresh is running; the check reads the current refreshing
                // value.
                if (!isRefreshing(refreshing)) model.onEvent(CamerasEvent.LoadMore)
            }
    }

    // Remembered per model, so the private overload gets the same function instance across
    // recompositions.
    val onEvent: (CamerasEvent) -> Unit = remember(model) { { event -> model.onEvent(event) } }
    // The lambda captures the activity from the composition in which it was remembered; only a new
    // listState or model rebuilds it.
    val onCameraClick: (String) -> Unit = remember(listState, model) {
        { cameraId ->
            model.savedScrollIndex = listState.firstVisibleItemIndex
            model.savedScrollOffset = listState.firstVisibleItemScrollOffset
            model.shouldRestoreScroll = true
            // The detail fragment replaces the fr_cameras_view container and is added to the back
            // stack, so back returns here. The elvis branch runs when the chain yields null,
            // meaning there is no activity.
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.fr_cameras_view, CameraDetailFragment.newInstance(cameraId))
                ?.addToBackStack(null)
                ?.commit()
                ?: AppLogger.instance.warn("CameraListScreen", "Activity is null; cannot navigate to detail screen")
        }
    }

    // The State values are unwrapped here, so this composable recomposes when either
    // lifecycle-collected state changes.
    CamerasListScreen(getUiState(uiState), getListState(viewState), listState, onEvent, onCameraClick, modifier)
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun CamerasListScreen(
    uiState: CamerasListViewState,
    viewState: ViewState,
    listState: LazyListState,
    onEvent: (CamerasEvent) -> Unit,
    onCameraClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The field fades between 0 and 1 but stays in the layout, keeping its height while hidden.
    val searchAlpha = animateFloatAsState(if (uiState.showSearchBar) 1f else 0f)
    // Only Refreshing drives the pull indicator; Paging shows the list footer instead.
    val isPullRefreshing = uiState.loadingState is LoadState2.Refreshing
    val pullRefreshState = rememberPullRefreshState(isPullRefreshing, onRefresh = {
        AppLogger.instance.debug("CameraListScreen", "Pull refresh triggered")
        onEvent(CamerasEvent.Refresh)
    })

    // Scrolls back to the top once a cached list with a banner header is shown.
    LaunchedEffect(viewState) {
        // Only the two cached variants put a banner header at index 0. Once at least one item is
        // laid out, scrolling to 0 brings that banner into view. Each new viewState value
        // relaunches the effect.
        if (viewState !is ViewState.OfflineContent && viewState !is ViewState.BackendErrorContent) return@LaunchedEffect
        snapshotFlow { listState.layoutInfo.totalItemsCount }
            .filter { count -> count > 0 }
            .first()
        listState.scrollToItem(0)
    }

    ButterflyTheme {
        Scaffold(
            topBar = {
                Column(
                    modifier = modifier.background(ButterflyThemeAccessor.colors.background.primary),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppTopBar(title = stringResource(R.string.cameras), elevation = 0.dp)

                    // With no network, or while suspended, the field is left out entirely, so it
                    // takes no space; when suspended, SuspendedBanner shows instead.
                    if (uiState.isNetworkConnected && !uiState.isSuspended) {
                        BmxSearchField(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fsMask()
                                .padding(ButterflyThemeAccessor.dimens.spacing.small)
                                .alpha(getSearchAlpha(searchAlpha))
                                .then(
                                    if (!uiState.showSearchBar) {
                                        // Swallows touches while the search field is faded out.
                                        Modifier.pointerInput(Unit) {
                                            // The loop never returns by itself. It is cancelled
                                            // when showSearchBar turns true and the plain Modifier
                                            // branch replaces this modifier. The Unit key keeps
                                            // the same handler across recompositions while the
                                            // field stays hidden.
                                            awaitPointerEventScope {
                                                while (true) {
                                                    awaitPointerEvent().changes.forEach { it.consume() }
                                                }
                                            }
                                        }
                                    } else {
                                        Modifier
                                    }
                                ),
                            query = uiState.searchQuery,
                            onQueryChange = { onEvent(CamerasEvent.QueryChanged(it)) },
                            placeholder = stringResource(R.string.search_by_name)
                        )
                    }

                    if (uiState.isSuspended) {
                        SuspendedBanner()
                    }

                }
            },
            content = { paddingValues ->
                Box(
                    modifier = modifier
                        .padding(paddingValues)
                        .fillMaxSize()
                        .then(if (uiState.isNetworkConnected) Modifier.pullRefresh(pullRefreshState) else Modifier)
                        .background(ButterflyThemeAccessor.colors.background.primary)
                        .withScreenDefaults(),
                    contentAlignment = Alignment.Center
                ) {
                    // Content is the only branch that passes paging flags. The two cached variants
                    // pass a banner header and take the defaults isPaging = false and hasMorePages
                    // = false, so their footer stays empty. Idle and Hidden draw nothing but the
                    // indicator. The pullRefresh modifier above is attached only when connected.
                    when (viewState) {
                        ViewState.Loading -> FullScreenLoader()
                        is ViewState.Content -> {
                            CameraListContent(
                                viewState.cameras,
                                listState,
                                onCameraClick,
                                isPaging = uiState.loadingState is LoadState2.Paging,
                                hasMorePages = uiState.hasMorePages
                            )
                        }
                        ViewState.NetworkError -> {
                            NetworkErrorState()
                        }
                        ViewState.EmptySearchResult -> {
                            EmptySearchResultState()
                        }
                        ViewState.Empty -> {
                            EmptyState()
                        }
                        ViewState.BackendError -> {
                            // Without cached cameras, the banner alone is the body, centred by the
                            // Box.
                            BackendErrorBanner()
                        }
                        is ViewState.OfflineContent -> {
                            CameraListContent(viewState.cameras, listState, onCameraClick, { BmxOfflineBanner() })
                        }
                        is ViewState.BackendErrorContent -> {
                            CameraListContent(viewState.cameras, listState, onCameraClick, { BackendErrorBanner() })
                        }
                        is ViewState.Idle -> {}
                        is ViewState.Hidden -> {}
                    }

                    // Shown under the same connectivity check as the pullRefresh modifier, so the
                    // gesture and the indicator appear together.
                    if (uiState.isNetworkConnected) {
                        PullRefreshIndicator(
                            refreshing = uiState.loadingState is LoadState2.Refreshing,
                            state = pullRefreshState,
                            modifier = Modifier.align(Alignment.TopCenter),
                            backgroundColor = ButterflyThemeAccessor.colors.background.primary,
                            contentColor = ButterflyThemeAccessor.colors.text.secondary
                        )
                    }
                }
            }
        )
    }
}

@Composable
fun CameraListContent(
    cameraItems: List<Camera>,
    listState: LazyListState,
    onClickCamera: (String) -> Unit,
    header: (@Composable () -> Unit)? = null,
    isPaging: Boolean = false,
    hasMorePages: Boolean = false
) {
    // Items are laid out in a fixed order: the optional header, one row per camera, then one
    // trailing footer item.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState
    ) {
        // With a header, camera i sits at layout index i + 1, which shifts the indices that the
        // paging and restore effects compare.
        header?.let { headerContent ->
            item { headerContent() }
        }

        // Camera ids are the item keys and must be unique within the list, because LazyColumn
        // rejects duplicate keys; keys also keep a row's item state tied to its camera when the
        // list reorders.
        items(
            cameraItems,
            key = { camera -> camera.id }
        ) { camera ->
            CameraItem(camera) { onClickCamera(it.id) }
        }

        // This item is emitted even when it draws nothing, so totalItemsCount is the number of
        // cameras plus one, or plus two with a header; 10 cameras with a banner give 12.
        item {
            // The text appears only when there are rows, a page load is running and the view state
            // reports more pages.
            if (cameraItems.isNotEmpty() && isPaging && hasMorePages) {
                LoadingFooter()
            }
        }
    }
}

/**
 * The caller's modifier is extended with full width and the background before padding is added, so
 * the padding falls inside the tinted area. This composable is both the whole body for
 * BackendError and the list header for BackendErrorContent.
 */
@Composable
fun BackendErrorBanner(modifier: Modifier = Modifier) {
    val finalModifier = modifier
        .fillMaxWidth()
        .background(Color(0xFFFFF8E0))

    Row(
        modifier = finalModifier.padding(
            horizontal = ButterflyThemeAccessor.dimens.spacing.large,
            vertical = ButterflyThemeAccessor.dimens.spacing.small
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The content description is a literal, while the visible texts come from string
        // resources.
        Icon(
            imageVector = Icons.Default.WifiOff,
            contentDescription = "Server Error",
            modifier = Modifier.size(ButterflyThemeAccessor.dimens.spacing.extraLarge),
            tint = ButterflyThemeAccessor.colors.icon.alert
        )

        Spacer(modifier = Modifier.width(ButterflyThemeAccessor.dimens.spacing.medium))

        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.cameras_cant_connect_to_cameras_title),
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.sp,
                style = ButterflyThemeAccessor.typography.label
            )

            Text(
                text = stringResource(R.string.cameras_cant_connect_to_cameras_message),
                color = swatch90,
                lineHeight = 16.sp,
                style = ButterflyThemeAccessor.typography.label
            )
        }
    }
}

/**
 * Uses the same layout and tint as BackendErrorBanner with the not-connected strings; it is the
 * list header for OfflineContent.
 */
@Composable
fun BmxOfflineBanner(
    modifier: Modifier = Modifier
) {
    val finalModifier = modifier
        .fillMaxWidth()
        .background(color = Color(0xFFFFF8E0))

    Row(
        modifier = finalModifier.padding(
            horizontal = ButterflyThemeAccessor.dimens.spacing.large,
            vertical = ButterflyThemeAccessor.dimens.spacing.small
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = Icons.Default.WifiOff,
            contentDescription = "No Internet",
            modifier = Modifier.size(ButterflyThemeAccessor.dimens.spacing.extraLarge),
            tint = ButterflyThemeAccessor.colors.icon.alert
        )
        Spacer(modifier = Modifier.width(ButterflyThemeAccessor.dimens.spacing.medium))

        Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            Text(
                text = stringResource(R.string.cameras_you_are_not_connected_title),
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.sp,
                style = ButterflyThemeAccessor.typography.label
            )
            Text(
                text = stringResource(R.string.cameras_you_are_not_connected_message),
                color = swatch90,
                lineHeight = 16.sp,
                style = ButterflyThemeAccessor.typography.label
            )
        }
    }
}

/**
 * Centres a bold title above a message, both on the primary background, when a search matches no
 * cameras.
 */
@Composable
private fun EmptySearchResultState() =
    Column(
        modifier = Modifier
            .background(ButterflyThemeAccessor.colors.background.primary)
            .fillMaxSize()
            .padding(horizontal = ButterflyThemeAccessor.dimens.spacing.extraLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.no_search_results),
            color = ButterflyThemeAccessor.colors.text.primary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = ButterflyThemeAccessor.typography.title,
            modifier = Modifier.padding(bottom = ButterflyThemeAccessor.dimens.spacing.small)
        )
        Text(
            text = stringResource(R.string.cameras_no_search_results_message),
            color = ButterflyThemeAccessor.colors.text.primary,
            textAlign = TextAlign.Center,
            style = ButterflyThemeAccessor.typography.body
        )
    }

/**
 * The outer Box centres the block, while the inner Column stacks the title, a 4 dp gap and the
 * centred message from the top.
 */
@Composable
private fun EmptyState() =
    Box(
        modifier = Modifier
            .background(ButterflyThemeAccessor.colors.background.primary)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(horizontal = ButterflyThemeAccessor.dimens.spacing.extraLarge),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(R.string.cameras_you_dont_have_any_cameras_title),
                color = ButterflyThemeAccessor.colors.text.primary,
                fontWeight = FontWeight.Bold,
                style = ButterflyThemeAccessor.typography.title
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.cameras_you_dont_have_any_cameras_message),
                color = ButterflyThemeAccessor.colors.text.primary,
                style = ButterflyThemeAccessor.typography.body,
                fontSize = 14.sp,
                lineHeight = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }

/**
 * Fills the body so the indicator is centred while the state is Loading.
 */
@Composable
private fun FullScreenLoader() =
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        LoadingIndicator()
    }

/**
 * A padded, centred line of secondary text drawn inside the list's trailing item.
 */
@Composable
private fun LoadingFooter() = Box(
    modifier = Modifier
        .fillMaxWidth()
        .padding(ButterflyThemeAccessor.dimens.spacing.medium),
    contentAlignment = Alignment.Center
) {
    Text(
        text = stringResource(R.string.cameras_loading_more_footer_message),
        color = ButterflyThemeAccessor.colors.text.secondary
    )
}

/**
 * Reuses the not-connected strings from BmxOfflineBanner but fills the body, because there are no
 * cached cameras to list.
 */
@Composable
private fun NetworkErrorState() =
    Column(
        modifier = Modifier
            .background(ButterflyThemeAccessor.colors.background.primary)
            .fillMaxSize()
            .padding(horizontal = ButterflyThemeAccessor.dimens.spacing.extraLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.cameras_you_are_not_connected_title),
            color = ButterflyThemeAccessor.colors.text.primary,
            textAlign = TextAlign.Center,
            style = ButterflyThemeAccessor.typography.title.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(bottom = ButterflyThemeAccessor.dimens.spacing.small)
        )
        Text(
            text = stringResource(R.string.cameras_you_are_not_connected_message),
            color = ButterflyThemeAccessor.colors.text.primary,
            textAlign = TextAlign.Center,
            style = ButterflyThemeAccessor.typography.body
        )
    }

/**
 * Each helper reads State.value wherever it is called. Inside a composable, the read subscribes
 * that scope; inside the paging effect's filter lambda, it just returns the current value at each
 * emission.
 */
private fun getUiState(state: State<CamerasListViewState>): CamerasListViewState = state.value
private fun getCameras(state: State<List<Camera>>): List<Camera> = state.value
private fun isRefreshing(state: State<Boolean>): Boolean = state.value
private fun getListState(state: State<ViewState>): ViewState = state.value
private fun getSearchAlpha(state: State<Float>): Float = state.value
