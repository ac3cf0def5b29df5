/*
 * Renders the support-requests screen from a RequestListState as a column with a header, a middle
 * area and a footer button. The middle area shows a loader while loading, an empty-state message
 * when there are no requests, or a scrollable list otherwise. Every user intent goes through the
 * single onAction callback: null for back, SupportAction.Sent for a tapped request and
 * SupportAction.NewRequest for the footer button, so the caller decides what happens next.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.support.SupportAction
import com.elnorel.elnorel.ui.account_preferences.screens.support.components.SupportFooter
import com.elnorel.elnorel.ui.account_preferences.screens.support.components.supportScreenHeader
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_list.components.supportRequestItem
import com.elnorel.elnorel.ui.compose.components.button.Button
import com.elnorel.elnorel.ui.compose.components.loading.CircleLoader
import requeststate.RequestListState
import theme.AppTheme

/**
 * The default onAction ignores every action, so a caller that leaves it out gets a screen whose
 * taps do nothing.
 */
@Composable
internal fun RequestListScreen(
    state: RequestListState,
    modifier: Modifier = Modifier,
    onAction: (SupportAction?) -> Unit = {}
) {
    Column(
        modifier = modifier.background(AppTheme.colors.neutral.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Back is signalled as onAction(null) rather than as its own action, so handlers must
        // treat null as leaving the screen.
        supportScreenHeader(
            title = stringResource(id = R.string.support_requests_title),
            onBackClick = { onAction(null) }
        )
        // Loading is checked before emptiness, so the loader shows while state.isLoading is true
        // even if the list is empty.
        if (state.isLoading) {
            // Each middle branch uses weight(1.0f) to take the height left over after the header
            // and footer, which keeps the footer at the bottom whichever branch is shown.
            Column(
                modifier = Modifier.fillMaxWidth().weight(1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(36.dp))
                CircleLoader(modifier = Modifier.align(Alignment.CenterHorizontally))
            }
        } else if (state.requests.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().weight(1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(36.dp))
                Text(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    text = stringResource(id = R.string.support_requests_empty),
                    textAlign = TextAlign.Center,
                    color = AppTheme.colors.neutral.textSecondary,
                    style = AppTheme.typography.body
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1.0f)) {
                val children = state.requests

                // Items are looked up by index with no key, so each row's identity follows only
                // its position in the list.
                items(children.size) { index ->
                    val child = children[index]

                    // A tap sends the row's title and date.time rather than its index, so the
                    // receiver identifies the request by these two values.
                    supportRequestItem(
                        title = child.title,
                        subtitle = child.subtitle,
                        onItemClick = { onAction(SupportAction.Sent(child.title, child.date.time)) }
                    )
                }
            }
        }
        // The footer sits outside the branches, so the new-request button shows in the loading,
        // empty and list states alike.
        SupportFooter(modifier = Modifier.fillMaxWidth()) {
            Button(
                text = stringResource(id = R.string.support_requests_send_new_support_request),
                contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp),
                onClick = { onAction(SupportAction.NewRequest) },
                modifier = Modifier.padding(
                    start = 0.dp,
                    end = 0.dp,
                    top = 16.dp,
                    bottom = 26.dp
                )
            )
        }
    }
}
