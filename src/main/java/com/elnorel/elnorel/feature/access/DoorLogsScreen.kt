/*
 * Renders a scrollable log of door releases from the state that DoorLogsViewModel publishes. The
 * public entry point collects that state and shows toasts for the deletion fields. It then hands
 * the state and model::handleUiEvent to a private stateless overload. That overload shows a
 * spinner, an empty message or a lazy list; each row is mapped from BmxDoorRelease to
 * DoorReleaseListItem and reports taps and end-to-start swipes as AccessLogUiEvent values.
 * Pull-to-refresh sends RefreshRequested, and a footer at the end of the list sends LoadNextPage
 * while a page cursor exists, so every user action returns to the model as an event.
 */
package com.elnorel.elnorel.feature.access

import app.access.compose.AccessLogViewState
import app.access.compose.DoorReleaseListItem
import app.access.compose.DoorReleaseListItemMapper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Icon
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.fullstory.compose.fsMask
import androidx.compose.material.Divider
import app.doors.release.toReleaseMethodId
import logging3.AppLogger
import org.koin.androidx.compose.koinViewModel
import theme.AppTheme
import app.theme.ButterflyThemeAccessor

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DoorLogsScreen(model: DoorLogsViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates stop while the screen is in the background.
    val state by model.state.collectAsStateWithLifecycle()
    // Remembered across recompositions, so once the success toast has shown it stays suppressed
    // for as long as this composable stays in composition.
    val toastShown = remember { mutableStateOf(false) }
    val context = LocalContext.current

    // The effect restarts whenever either key changes. The when checks the error first, so if both
    // are set at once only the error toast appears.
    LaunchedEffect(state.deletionSuccessful, state.deletionError) {
        when {
            // The error toast has no guard flag, so it appears again each time the key pair
            // changes while deletionError is still non-null.
            state.deletionError != null -> Toast.makeText(
                context,
                R.string.something_went_wrong,
                Toast.LENGTH_SHORT
            ).show()

            // Because of the flag, a later change of deletionError while deletionSuccessful stays
            // true cannot repeat this toast.
            state.deletionSuccessful && !toastShown.value -> {
                Toast.makeText(
                    context,
                    R.string.door_fragment_activity_removed_toast_message,
                    Toast.LENGTH_LONG
                ).show()
                toastShown.value = true
            }
        }
    }

    AppTheme {
        // The stateless overload receives only plain state and a callback, so it can be composed
        // without a view model.
        DoorLogsScreen(
            viewState = state,
            onEvent = model::handleUiEvent
        )
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DoorLogsScreen(
    viewState: AccessLogViewState,
    onEvent: (AccessLogUiEvent) -> Unit
) {
    // The spinner follows viewState.isRefreshing; when the user releases a pull past the
    // threshold, RefreshRequested is sent and the model is expected to flip isRefreshing.
    val refreshState = rememberPullRefreshState(viewState.isRefreshing, { onEvent(AccessLogUiEvent.RefreshRequested) })

    Box(
        Modifier
            .fillMaxSize()
            .pullRefresh(refreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // Order matters: hasLoaded is tested first, so before the first load completes a spinner
        // shows even though doors is still empty and would otherwise pick the empty UI.
        when {
            !viewState.hasLoaded -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            viewState.doors.isEmpty() -> {
                EmptyAccessLogUi()
            }

            else -> {
                LazyColumn {
                    items(
                        count = viewState.doors.size,
                        key = { keyAtIndex(viewState.doors[it]) }
                    ) { index ->
                        val door = viewState.doors[index]
                        // The mapper turns the domain release into display fields (thumbnail,
                        // title, subtitle resource, colour source, formatted date) each time this
                        // item composes.
                        val listItem = DoorReleaseListItemMapper().toListItem(door)

                        // isSelected is true for any door equal to the first entry, so normally
                        // only the top row omits its divider.
                        DoorListItem(
                            ui = listItem,
                            viewState = viewState,
                            isSelected = door == viewState.doors.firstOrNull(),
                            onClick = { onEvent(AccessLogUiEvent.DoorOpenRequested(door)) },
                            onSwipe = { onEvent(AccessLogUiEvent.DoorReleaseRequested(door)) }
                        )
                    }

                    // Load more footer
                    if (viewState.doors.isNotEmpty()) {
                        item {
                            // As the last lazy item, the footer is composed only when the list is
                            // scrolled near its end, and that composition is what starts the
                            // next-page request.
                            LoadMoreFooter(viewState, onEvent)
                        }
                    }
                }
            }
        }

        // Drawn after the content inside the Box, so the indicator sits on top of the list at the
        // top centre.
        PullRefreshIndicator(
            viewState.isRefreshing,
            refreshState,
            Modifier.align(Alignment.TopCenter)
        )
    }
}

@Composable
private fun LoadMoreFooter(
    viewState: AccessLogViewState,
    onEvent: (AccessLogUiEvent) -> Unit
) {
    // Show loading indicator if loading next page
    if (viewState.isLoadingNextPage) {
        // The spinner row sits below the last door while a page is loading and disappears once
        // isLoadingNextPage turns false.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(ButterflyThemeAccessor.dimens.spacing.medium),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(ButterflyThemeAccessor.dimens.iconSize.default),
                strokeWidth = 2.dp
            )
        }
    }

    // Trigger load more when this item becomes visible
    LaunchedEffect(viewState.nextPageCursor) {
        // Keyed on the page cursor, so this runs when the footer appears and again after each page
        // arrives. The next page is requested only if there is one and no page load is running.
        if (viewState.nextPageCursor != null && !viewState.isLoadingNextPage) {
            AppLogger.getInstance().log("DoorLogsScreen", "Triggering next page load for cursor: ${viewState.nextPageCursor}")
            // The event carries no cursor, so the handler of LoadNextPage decides which page to
            // fetch.
            onEvent(AccessLogUiEvent.LoadNextPage)
        }
    }
}

/**
 * LazyColumn keys by releaseId, which keeps a row's state (such as its swipe offset) attached to
 * the same release when pages are prepended or appended; releaseIds must be unique in doors
 * because Compose rejects duplicate keys.
 */
private fun keyAtIndex(it: BmxDoorRelease): Any {
    return it.releaseId
}

@Composable
private fun EmptyAccessLogUi() {
    // Centres a headline and a secondary message, with large horizontal padding so long
    // translations wrap inside the screen.
    Box(
        Modifier
            .fillMaxSize()
            .padding(horizontal = ButterflyThemeAccessor.dimens.spacing.large),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(R.string.intercom_activity_access_no_activity),
                color = ButterflyThemeAccessor.colors.text.primary,
                textAlign = TextAlign.Center,
                style = ButterflyThemeAccessor.typography.headline
            )
            // Small gap separating the headline from the explanatory line.
            Spacer(Modifier.height(ButterflyThemeAccessor.dimens.spacing.small))
            Text(
                text = stringResource(R.string.intercom_activity_access_no_activity_message),
                color = ButterflyThemeAccessor.colors.text.secondary,
                textAlign = TextAlign.Center,
                style = ButterflyThemeAccessor.typography.body
            )
        }
    }
}

/**
 * Each row owns its own dismiss state, and the parent's list key keeps that state with the right
 * release. Swipe reporting depends on viewState.isNetworkAvailable at composition time.
 */
@Suppress("LongParameterList")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DoorListItem(
    ui: DoorReleaseListItem,
    viewState: AccessLogViewState,
    isSelected: Boolean,
    onClick: () -> Unit = {},
    onSwipe: () -> Unit = {}
) = AppTheme {
    // Dismiss states
    val dismissState = rememberDismissState()

    // When the network becomes unavailable this branch enters composition and the Unit-keyed
    // effect runs once, snapping any dismissed or half-dragged row back to Default. It runs again
    // each time connectivity is lost after having been restored.
    if (!viewState.isNetworkAvailable) {
        LaunchedEffect(Unit) {
            dismissState.reset()
        }
    }

    // Runs when the swipe settles on a new value. onSwipe fires only for DismissedToStart with the
    // network up, e.g. a row dragged right to left past the threshold while online.
    LaunchedEffect(dismissState.currentValue) {
        if (dismissState.currentValue == DismissValue.DismissedToStart && viewState.isNetworkAvailable) {
            onSwipe()
        }
    }

    // Only EndToStart is allowed, matching the DismissedToStart check above; offline the set is
    // empty, so the row cannot be dragged at all.
    val dismissDirections = if (viewState.isNetworkAvailable) setOf(DismissDirection.EndToStart) else emptySet()
    // FractionalThreshold(0.7f) means the row must travel 70% of the way to its dismissed anchor;
    // on a 360 px wide row that is 252 px. Otherwise it springs back. The background is empty, so
    // nothing is drawn behind the sliding row.
    SwipeToDismiss(
        state = dismissState,
        modifier = Modifier,
        directions = dismissDirections,
        dismissThresholds = { FractionalThreshold(0.7f) },
        background = {},
        dismissContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Top section containing door info
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(ButterflyThemeAccessor.colors.background.primary)
                        .clickable(onClick = onClick)
                        .padding(
                            horizontal = ButterflyThemeAccessor.dimens.spacing.medium,
                            vertical = ButterflyThemeAccessor.dimens.spacing.small
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Thumbnail
                    Box(
                        modifier = Modifier
                            .width(58.dp)
                            .height(60.dp)
                            .fsMask(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The same logo drawable is used while loading, on load failure and when
                        // thumbnailUrl is null, so a row never shows a blank box.
                        AsyncImage(
                            model = ui.thumbnailUrl,
                            contentDescription = stringResource(id = android.R.string.untitled),
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(R.drawable.logo_padding),
                            error = painterResource(R.drawable.logo_padding),
                            fallback = painterResource(R.drawable.logo_padding),
                            contentScale = ContentScale.Crop
                        )
                    }

                    // Medium gap between thumbnail and text; the thumbnail keeps a fixed 58 by 60
                    // dp size regardless of text length.
                    Spacer(Modifier.width(ButterflyThemeAccessor.dimens.spacing.medium))

                    // Title and subtitle
                    Column(
                        modifier = Modifier
                            .defaultMinSize(minWidth = 0.dp)
                            .weight(weight = 1f, fill = false),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The text column has weight with fill = false, so it takes only what it
                        // needs but shrinks first, letting a long title ellipsize instead of
                        // pushing the date and chevron off screen.
                        Text(
                            text = ui.title,
                            color = ButterflyThemeAccessor.colors.text.primary,
                            style = ButterflyThemeAccessor.typography.title,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        // The subtitle text comes from subtitleResId, while its colour comes from
                        // the release method, converted by toReleaseMethodId() into a colour
                        // resource id for colorResource.
                        Text(
                            text = stringResource(ui.subtitleResId),
                            color = colorResource(ui.releaseMethod.toReleaseMethodId()),
                            style = ButterflyThemeAccessor.typography.caption,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }

                    // Date
                    Row(
                        modifier = Modifier.wrapContentWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        // The date is clipped rather than ellipsized and overrides the body style
                        // with a fixed 17 sp normal weight; wrapContentWidth keeps this row at its
                        // natural width.
                        Text(
                            text = ui.dateFormatted,
                            color = ButterflyThemeAccessor.colors.text.primary,
                            style = ButterflyThemeAccessor.typography.body.copy(
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Normal,
                            ),
                            overflow = TextOverflow.Clip,
                            maxLines = 1
                        )
                        // Fixed 6 dp gap between date and chevron.
                        Spacer(Modifier.width(6.dp))
                        // The chevron is decorative; its null contentDescription keeps it out of
                        // accessibility announcements, since the clickable row already carries the
                        // action.
                        Icon(
                            imageVector = Icons.Rounded.ChevronRight,
                            contentDescription = null,
                            tint = ButterflyThemeAccessor.colors.text.primary
                        )
                    }
                }

                // Divider
                if (!isSelected) Divider()
            }
        }
    )
}
