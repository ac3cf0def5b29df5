/*
 * Renders the My Vehicles screen from a view model's state and wires up its side effects.
 * MyVehiclesScreen collects the state and forwards lifecycle ON_RESUME to the model as a
 * ResumeEvent, through an observer that is removed on disposal. It also turns the model's uiEvents
 * into navigation through NavigationEventCollector. The state value flows down through
 * MyVehiclesScaffold into MyVehiclesContent, which picks one body branch (spinner, error, an empty
 * message or the list), then an optional limit text and add button. User actions go back up as
 * MyVehiclesEvent values through a single callback into handleUiEvent.
 */
package com.elnorel.elnorel.feature.vehicles.my_vehicles

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Vehicle

import app.theme.ButterflyThemeAccessor
import theme.AppTheme

import component.topbar.AppTopBar

import vehicles2.MyVehicleViewState
import com.elnorel.elnorel.feature.vehicles.my_vehicles.MyVehiclesEvent

import app.banner.ConnectivityBanner
import app.component.HorizontalDivider.divider
import app.ui.button.BmxPrimaryButton

import org.koin.androidx.compose.koinViewModel

/**
 * Entry composable. model defaults to a Koin-provided view model and onBack defaults to navigating
 * up on navController, so callers can pass only modifier and navController.
 */
@Composable
fun MyVehiclesScreen(
    modifier: Modifier,
    navController: NavController,
    model: MyVehiclesViewModel = koinViewModel(),
    onBack: () -> Unit = { navigateUp(navController) },
) {
    // Collects only while the lifecycle is at least STARTED. The State object is passed down
    // unread, so its value is read later inside MyVehiclesScreenContent.
    val state = model.state.collectAsStateWithLifecycle()
    val owner = LocalLifecycleOwner.current

    // Keyed on owner: if the owner changes, the returned disposable removes the old observer and a
    // new one is added. If the owner is already resumed when the observer is added, the lifecycle
    // replays ON_RESUME at once, so a ResumeEvent also fires on first entry.
    DisposableEffect(owner) { observeLifecycle(owner, model, this) }
    // Restarts when model or navController changes. collect suspends for as long as the screen is
    // composed, and the collector handles each emitted navigation event in order.
    LaunchedEffect(model, navController) {
        model.uiEvents.collect(NavigationEventCollector(navController))
    }

    AppTheme {
        MyVehiclesScreenContent(onBack = onBack, model = model, modifier = modifier, state = state)
    }
}

@Composable
private fun MyVehiclesScreenContent(
    onBack: () -> Unit,
    model: MyVehiclesViewModel,
    modifier: Modifier,
    state: State<MyVehicleViewState>
) {
    // Reading state.value here, inside a composable, makes this scope recompose whenever the view
    // model emits a new state.
    MyVehiclesScaffold(
        viewState = unwrapUiState(state),
        onBack = onBack,
        onRefreshEvent = { event -> dispatchEvent(model, event) },
        modifier = modifier
    )
}

/**
 * Every user action from the UI reaches the view model through this single call, including
 * refresh, add and vehicle selection.
 */
private fun dispatchEvent(model: MyVehiclesViewModel, event: MyVehiclesEvent) {
    model.handleUiEvent(event)
}

private fun unwrapUiState(state: State<MyVehicleViewState>) = state.value

/**
 * Returns the handle that DisposableEffect calls when the screen leaves composition or the key
 * changes. Without it the observer would stay attached and keep sending ResumeEvent after the
 * screen is gone.
 */
private fun observeLifecycle(
    owner: LifecycleOwner,
    model: MyVehiclesViewModel,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { source, event -> onLifecycleEvent(model, source, event) }
    owner.lifecycle.addObserver(observer)
    return LifecycleObserverDisposable(owner, observer)
}

/**
 * Only ON_RESUME is acted on and all other lifecycle events are ignored, so the model gets a
 * ResumeEvent each time the owner resumes.
 */
private fun onLifecycleEvent(model: MyVehiclesViewModel, owner: LifecycleOwner, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_RESUME) {
        model.handleUiEvent(MyVehiclesEvent.ResumeEvent)
    }
}

private fun navigateUp(controller: NavController) {
    controller.navigateUp()
}

/**
 * Takes a plain MyVehicleViewState and callbacks rather than the view model. It lays out the top
 * bar and body on the theme's primary background colour.
 */
@Composable
internal fun MyVehiclesScaffold(
    viewState: MyVehicleViewState,
    onBack: () -> Unit,
    onRefreshEvent: (MyVehiclesEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = ButterflyThemeAccessor.colors
    val containerColor = colors.background.primary
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            MyVehiclesTopBar(onBack = onBack)
        },
        containerColor = containerColor
    ) { innerPadding ->
        MyVehiclesContent(
            viewState = viewState,
            onRefreshEvent = onRefreshEvent,
            innerPadding = innerPadding,
        )
    }
}


@Composable
private fun MyVehiclesTopBar(
    onBack: () -> Unit,
) {
    // The back button delegates to the onBack passed into MyVehiclesScreen.
    AppTopBar(
        title = stringResource(R.string.account_option_my_vehicles),
        onBackButtonClick = { onBack() },
    )
}

/**
 * The Material pull-refresh API requires opting in to ExperimentalMaterialApi.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun MyVehiclesContent(
    viewState: MyVehicleViewState,
    onRefreshEvent: (MyVehiclesEvent) -> Unit,
    innerPadding: PaddingValues,
) {
    val colors = ButterflyThemeAccessor.colors
    val typography = ButterflyThemeAccessor.typography
    val spacing = ButterflyThemeAccessor.dimens.spacing
    // One state is shared by the Box modifier and the indicator. refreshing mirrors isRefreshing,
    // and a pull sends RefreshEvent.
    val refreshState = rememberPullRefreshState(
        refreshing = viewState.isRefreshing,
        onRefresh = { onRefreshEvent(MyVehiclesEvent.RefreshEvent) }
    )
    // Pull-to-refresh is attached only when isVehicleAccessToolsEnabled is true. Otherwise the
    // gesture does nothing, and the indicator at the end is not drawn either.
    val refreshModifier =
        if (viewState.isVehicleAccessToolsEnabled) Modifier.pullRefresh(refreshState) else Modifier
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .then(refreshModifier),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When offline, a banner and a divider go above the info text. The add button and row
            // clicks are also disabled in that case.
            if (!viewState.isNetworkConnected) {
                ConnectivityBanner(
                    modifier = Modifier.fillMaxWidth(),
                    title = stringResource(R.string.my_vehicle_offline_title),
                    message = stringResource(R.string.my_vehicle_offline_message)
                )
                divider()
            }
            Text(
                text = stringResource(R.string.my_vehicle_add_vehicle_information),
                modifier = Modifier.padding(horizontal = spacing.medium, vertical = spacing.small),
                color = colors.text.secondary,
                style = typography.descriptionSmall
            )
            divider()
            // Branches are checked in order and only the first match renders. With tools enabled,
            // isLoading skips the spinner and falls through, so isLoading=true with two vehicles
            // still shows the list. If nothing matches (not loading, no error, hasLoaded=true, no
            // vehicles, tools disabled), this slot stays empty.
            if (viewState.isLoading && !viewState.isVehicleAccessToolsEnabled) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(spacing.large)
                )
            } else if (viewState.errorMessage != null) {
                Text(
                    text = viewState.errorMessage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(spacing.large),
                    color = colors.text.secondary,
                    style = typography.body
                )
            } else if (!viewState.hasLoaded && viewState.vehicles.isEmpty()) {
                // Reached only when hasLoaded is false and the list is empty. This ColumnScope is
                // passed so the message can take the remaining height.
                NoVehiclesPropertyManaged(this)
            } else if (viewState.isVehicleAccessToolsEnabled && viewState.vehicles.isEmpty()) {
                // The branch above failed with an empty list, so hasLoaded is true here. The
                // user-managed empty message shows only when tools are enabled.
                NoVehiclesUserManaged(this)
            } else if (viewState.vehicles.isNotEmpty()) {
                // hasLoaded decides both the list's height mode and whether a trailing
                // property-manager note is appended.
                VehicleList(
                    scope = this,
                    list = viewState.vehicles,
                    networkConnected = viewState.isNetworkConnected,
                    hasLoaded = viewState.hasLoaded,
                    onEvent = onRefreshEvent
                )
            }

            // The limit text and the add button appear below the body, and only when hasLoaded is
            // true.
            if (viewState.hasLoaded) {
                val bottomModifier = Modifier
                    .fillMaxWidth()
                    .padding(spacing.large)
                Column(
                    modifier = bottomModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Shown when either limit flag is set. The string receives currentVehicleCount
                    // first, then vehicleAccessToolLimit. Only atVehicleLimit picks the error
                    // colour, so a state with just overVehicleLimit true shows the text in the
                    // secondary colour.
                    if (viewState.overVehicleLimit || viewState.atVehicleLimit) {
                        val limitText = stringResource(
                            R.string.my_vehicle_limit_reached,
                            viewState.currentVehicleCount,
                            viewState.vehicleAccessToolLimit
                        )
                        Text(
                            text = limitText,
                            modifier = Modifier.padding(bottom = spacing.extraSmall),
                            color = if (viewState.atVehicleLimit) colors.text.error else colors.text.secondary,
                            style = typography.body
                        )
                    }
                    // Enabled only when the state allows adding and the device is online. The
                    // click travels through the same onRefreshEvent callback as every other event.
                    BmxPrimaryButton(
                        text = stringResource(R.string.my_vehicle_add_new_vehicle),
                        onClick = { onRefreshEvent(MyVehiclesEvent.AddVehicleEvent) },
                        enabled = viewState.addEnabled && viewState.isNetworkConnected
                    )
                }
            }
        }
        // Drawn after the Column inside the Box, so it overlays the content at the top centre
        // while pulling or refreshing.
        if (viewState.isVehicleAccessToolsEnabled) {
            PullRefreshIndicator(
                refreshing = viewState.isRefreshing,
                state = refreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                backgroundColor = colors.background.primary,
                contentColor = colors.text.primary
            )
        }
    }
}

/**
 * weight(1f) makes the box fill the leftover column height, and the property-managed message is
 * centred in that space.
 */
@Composable
private fun NoVehiclesPropertyManaged(scope: ColumnScope) {
    val colors = ButterflyThemeAccessor.colors
    val typography = ButterflyThemeAccessor.typography
    val spacing = ButterflyThemeAccessor.dimens.spacing
    // run puts the ColumnScope in receiver position, so the scope-only weight modifier can be used
    // from a plain function.
    scope.run {
        Box(
            modifier = Modifier
                .padding(horizontal = spacing.extraLarge)
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.my_vehicle_property_managed),
                color = colors.text.secondary,
                textAlign = TextAlign.Center,
                style = typography.body
            )
        }
    }
}

/**
 * Same layout as NoVehiclesPropertyManaged, but full width, with large rather than extra-large
 * side padding and default text alignment.
 */
@Composable
private fun NoVehiclesUserManaged(scope: ColumnScope) {
    val colors = ButterflyThemeAccessor.colors
    val typography = ButterflyThemeAccessor.typography
    val spacing = ButterflyThemeAccessor.dimens.spacing
    scope.run {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spacing.large)
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.my_vehicle_user_managed),
                color = colors.text.secondary,
                style = typography.body
            )
        }
    }
}

@Composable
private fun VehicleList(
    scope: ColumnScope,
    list: List<Vehicle>,
    networkConnected: Boolean,
    hasLoaded: Boolean,
    onEvent: (MyVehiclesEvent) -> Unit
) {
    val spacing = ButterflyThemeAccessor.dimens.spacing
    // After loading, weight(1f) makes the list take the space left above the bottom section and
    // scroll inside it. Before that, the list wraps its content height.
    val listModifier = if (hasLoaded) {
        scope.run { Modifier.weight(1f) }
    } else {
        Modifier.wrapContentHeight()
    }
    val contentPadding = PaddingValues(bottom = spacing.medium)
    LazyColumn(
        modifier = listModifier,
        contentPadding = contentPadding
    ) {
        buildVehicleItems(list, hasLoaded, networkConnected, onEvent, this)
    }
}

private fun buildVehicleItems(
    list: List<Vehicle>,
    hasLoaded: Boolean,
    networkConnected: Boolean,
    onEvent: (MyVehiclesEvent) -> Unit,
    lazyListScope: LazyListScope
) {
    lazyListScope.run {
        // Keys are vehicle ids, so rows keep their remembered state when the list reorders. Ids
        // must be unique within the list, because LazyColumn rejects duplicate keys. A null
        // contentType puts all rows in one reuse pool.
        items(
            count = list.size,
            key = { index -> vehicleKey(list[index]) },
            contentType = { null },
            itemContent = { index ->
                val vehicle = list[index]
                VehicleRow(
                    vehicle = vehicle,
                    enabled = networkConnected,
                    onClick = remember(onEvent, vehicle) {
                        // remember keyed on onEvent and vehicle keeps the same VehicleSelectAction
                        // instance across recompositions. The clickable therefore sees an
                        // unchanged onClick unless either input changes.
                        VehicleSelectAction(onSelect = onEvent, vehicle = vehicle)
                    }
                )
                divider()
            }
        )
        // The property-manager note is added as the final lazy item, and only before loading
        // completes.
        if (!hasLoaded) {
            item { VehiclesPropertyManaged() }
        }
    }
}

private fun vehicleKey(vehicle: Vehicle): Any {
    return vehicle.id
}

@Composable
private fun VehicleRow(
    vehicle: Vehicle,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val colors = ButterflyThemeAccessor.colors
    val typography = ButterflyThemeAccessor.typography
    val spacing = ButterflyThemeAccessor.dimens.spacing
    // The plate number is always the title. Make and model only form an optional subtitle.
    val title = vehicle.licensePlateNumber
    // Null parts are dropped and the rest are joined with a space, and a blank result becomes
    // null. For example, make "Ford" with model null gives "Ford", while both null gives "" and so
    // no subtitle line.
    val subtitle = listOfNotNull(vehicle.make, vehicle.model).joinToString(" ").ifBlank { null }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(spacing.medium),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take all the width the chevron doesn't use, which keeps
        // the chevron at the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = colors.text.primary,
                style = typography.bodyLarge
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = spacing.xxs),
                    color = colors.text.secondary,
                    style = typography.bodySmall
                )
            }
        }
        Icon(
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null,
            modifier = Modifier.padding(start = spacing.small),
            tint = colors.icon.primary
        )
    }
}

/**
 * Shown as the last lazy item before loading completes: a full-width box with small padding and
 * the text at top start.
 */
@Composable
internal fun VehiclesPropertyManaged() {
    val colors = ButterflyThemeAccessor.colors
    val typography = ButterflyThemeAccessor.typography
    val spacing = ButterflyThemeAccessor.dimens.spacing
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(spacing.small),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(R.string.my_vehicle_property_manager_add_edit_remove),
            color = colors.text.secondary,
            style = typography.body
        )
    }
}
