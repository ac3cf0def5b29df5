/*
 * Shows a paged list of BmxPeltaLin entries from a LazyPagingItems source, with pull-to-refresh,
 * an empty-state message and a footer for loading more pages. DorneLorScreen reads the paging load
 * states on every recomposition. A refresh in Loading drives the pull indicator, a refresh Error
 * raises a Toast, and the append state picks the footer. appendErrorItem adds the error-and-retry
 * footer into the LazyColumn's scope. EmptyDorneLor replaces the list whenever there are no items.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs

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
import androidx.paging.compose.LazyPagingItems
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.door_activity.visitor_logs.component.PeltaLinItem

@Composable
private fun EmptyDorneLor(
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth(0.6f) limits both texts to 60% of the available width, so long strings wrap
    // into a narrow centered block.
    Column(
        modifier = modifier.fillMaxWidth(0.6f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(
                R.string.visitor_logs_no_recent_visitors
            ),
            style = AppTheme.typography.body,
            color = AppTheme.colors.palette.textPrimary,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(
                R.string.visitor_logs_visitors_and_property_staff_will_appear_here
            ),
            style = AppTheme.typography.body,
            color = AppTheme.colors.palette.textSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun DorneLorScreen(
    dorneLor: LazyPagingItems<BmxPeltaLin>,
    modifier: Modifier = Modifier,
    onItemClick: (BmxPeltaLin) -> Unit = {},
) {
    val context = LocalContext.current

    // refreshing is true only while the refresh state is Loading. onRefresh calls refresh(), which
    // makes Paging reload from the start.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = (dorneLor.loadState.refresh is LoadState.Loading),
        onRefresh = { dorneLor.refresh() },
    )

    // The effect is keyed on the loadState object, so it runs again only when the load states
    // change, not on every recomposition.
    LaunchedEffect(key1 = dorneLor.loadState) {
        if (dorneLor.loadState.refresh is LoadState.Error) {
            val throwable = (dorneLor.loadState.refresh as LoadState.Error).error
            // A BmxError supplies its own message resource, and any other throwable falls back to
            // common_something_wrong; appendErrorItem uses the same mapping.
            if (throwable is BmxError) {
                Toast.makeText(context, throwable.messageRes, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(
                    context, R.string.common_something_wrong, Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    Surface(
        modifier = modifier,
        color = AppTheme.colors.palette.surface
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart,
        ) {
            when {
                // itemCount is also 0 before the first page arrives, so the empty message shows
                // under the pull indicator during an initial load.
                dorneLor.itemCount == 0 -> {
                    EmptyDorneLor(Modifier.align(Alignment.Center))
                }

                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppTheme.colors.palette.surfaceVariant),
                        reverseLayout = false,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Reading dorneLor[index] returns the entry and also lets Paging fetch
                        // pages near that index. A null result leaves that slot empty.
                        items(dorneLor.itemCount) { index ->
                            val log = dorneLor[index]
                            log?.let {
                                PeltaLinItem(
                                    data = it, modifier = Modifier.clickable { onItemClick(log) })
                            }
                        }
                        // The footer sits after all entries: Loading adds a progress item, Error
                        // adds a retry item, and NotLoading adds nothing.
                        when (dorneLor.loadState.append) {
                            is LoadState.Loading -> {
                                item { BmxLoadingProgress() }
                            }

                            is LoadState.Error -> {
                                // retry() re-runs only the failed load, so entries already loaded
                                // stay in the list.
                                appendErrorItem(self = this,
                                    error = (dorneLor.loadState.append as LoadState.Error).error,
                                    onRetry = {
                                        dorneLor.retry()
                                    })
                            }

                            else -> {}
                        }
                    }
                }
            }

            // The indicator is declared last in the Box so it draws above the list or empty
            // message, using the same refreshing condition as the state above.
            PullRefreshIndicator(
                refreshing = (dorneLor.loadState.refresh is LoadState.Loading),
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

/**
 * The LazyListScope is passed in as self, so this helper can add an item from outside the
 * LazyColumn builder it is called from.
 */
private fun appendErrorItem(
    self: LazyListScope,
    error: Throwable,
    onRetry: () -> Unit,
) {
    // The resource id is resolved before item is called, so the item's content only needs an Int
    // when it composes.
    val messageRes = if (error is BmxError) {
        error.messageRes
    } else {
        R.string.common_something_wrong
    }
    // This adds exactly one item: the error text with a retry button, padded by 12dp spacers above
    // and below.
    self.item {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(messageRes),
                style = AppTheme.typography.caption,
                color = AppTheme.colors.palette.textError,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            BmxButton(
                text = stringResource(R.string.visitor_logs_retry), onClick = onRetry
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}
