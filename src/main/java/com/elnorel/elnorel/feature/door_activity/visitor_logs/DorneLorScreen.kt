/*
 * Shows a paged list of visitor entries from the view model's paging flow inside a pull-to-refresh
 * container. The flow is collected into lazy paging items. The refresh load state drives both the
 * refresh indicator and a toast on failure. The append load state decides whether the list ends
 * with shimmer placeholders, an error footer with retry, or nothing. When the item count is zero
 * an empty message replaces the list, and taps on a loaded row go to the caller through onClick.
 */
package com.elnorel.elnorel.feature.door_activity.visitor_logs

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxError
import com.elnorel.elnorel.model.domain.BmxPeltaLin
import button.PrimaryButton as AppButton
import theme.AppTheme
import app.peltalin.ui.PeltaLinItem
import peltalin.PeltaLinItemShimmer

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DorneLorScreen(
    viewModel: DorneLorViewModel,
    modifier: Modifier = Modifier,
    onClick: (BmxPeltaLin) -> Unit = {},
) {
    val context = LocalContext.current
    val items = viewModel.pagingFlow.collectAsLazyPagingItems()
    // True only while the refresh load is Loading; it keeps the pull gesture's indicator in step
    // with paging. Pulling calls items.refresh(), which reloads from the first page.
    val refreshing = items.loadState.refresh is LoadState.Loading

    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing,
        onRefresh = { items.refresh() }
    )

    // Keyed on the whole load state, so the effect reruns on every load-state change but returns
    // early unless the refresh load ended in Error.
    LaunchedEffect(items.loadState) {
        val loadState = items.loadState.refresh as? LoadState.Error ?: return@LaunchedEffect
        val error = loadState.error
        // A BmxError carries its own string resource; any other throwable falls back to the
        // generic message.
        val messageResId = if (error is BmxError) {
            error.messageResId
        } else {
            R.string.something_went_wrong
        }
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show()
    }

    Surface(
        modifier = modifier,
        color = AppTheme.colors.palette.background
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
        ) {
            // A count of zero also holds while the first page is still loading, so the empty
            // message shows then too. The append footers below are only reachable once at least
            // one item exists.
            if (items.itemCount == 0) {
                EmptyDorneLor(modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.palette.listBackground),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Reading items[index] returns null for a not-yet-loaded slot, which renders
                    // nothing here. The read also lets paging start fetching the next page as the
                    // user scrolls near the end.
                    items(count = items.itemCount) { index ->
                        items[index]?.let {
                            // The click handler captures this row's item, so onClick receives the
                            // exact entry that was tapped.
                            PeltaLinItem(it, Modifier.clickable {
                                onClick(it)
                            })
                        }
                    }

                    // The append state chooses the footer. Loading adds one item holding three
                    // shimmer rows, Error adds the retry footer, and any other state adds nothing.
                    when (val appendState = items.loadState.append) {
                        is LoadState.Loading -> {
                            item {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(color = AppTheme.colors.palette.listBackground),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    PeltaLinItemShimmer()
                                    PeltaLinItemShimmer()
                                    PeltaLinItemShimmer()
                                }
                            }
                        }
                        is LoadState.Error -> {
                            // retry() reruns only the load that failed, so pages already shown
                            // stay in place.
                            appendErrorItem(appendState.error) { items.retry() }
                        }
                        else -> {}
                    }
                }
            }

            // Declared after the list, so the Box draws it on top, pinned to the top centre.
            PullRefreshIndicator(
                refreshing = items.loadState.refresh is LoadState.Loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

// Footer item shown when loading the next page fails, with a retry button.
private fun LazyListScope.appendErrorItem(error: Throwable, onRetry: () -> Unit) {
    // Uses the same error-to-message mapping as the refresh toast, resolved once before the item
    // is added.
    val resId = if (error is BmxError) {
        error.messageResId
    } else {
        R.string.something_went_wrong
    }
    item {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = stringResource(id = resId),
                color = AppTheme.colors.palette.errorText,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.caption
            )
            Spacer(modifier = Modifier.height(6.dp))
            // The button's only action is the caller's onRetry, which the screen wires to
            // items.retry().
            AppButton(stringResource(id = R.string.visitor_logs_retry), onClick = {
                onRetry()
            })
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

@Composable
private fun EmptyDorneLor(modifier: Modifier = Modifier) {
    // Limiting the width to 60% makes both lines wrap into a narrow centred block instead of
    // spanning the screen.
    Column(
        modifier = modifier
            .fillMaxWidth(fraction = 0.6f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.visitor_logs_no_recent_visitors),
            color = AppTheme.colors.palette.primaryText,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )

        Text(
            text = stringResource(id = R.string.visitor_logs_visitors_and_property_staff_will_appear_here),
            color = AppTheme.colors.palette.secondaryText,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )
    }
}
