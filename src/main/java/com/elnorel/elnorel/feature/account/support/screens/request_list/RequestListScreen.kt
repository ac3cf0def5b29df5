/*
 * Renders the support request list screen as a column with a header, a middle area and a footer
 * button. The middle area shows a loader, an empty message or a scrollable list of requests,
 * depending on the state. All navigation leaves through the single onEvent callback: null means
 * close, a details destination is sent for a tapped request, and the new-request destination is
 * sent for the footer button.
 */
package com.elnorel.elnorel.feature.account.support.screens.request_list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.button.BmxButton as Button
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.support.SupportDestination
import account.support.components.SupportFooter
import account.support.components.SupportScreenHeader
import app.support.requestlist.SupportRequestItem
import app.ui.compose.BmxCircleLoader
import requeststate.RequestListState
import theme.AppTheme

@Composable
fun RequestListScreen(state: RequestListState, modifier: Modifier = Modifier, onEvent: (SupportDestination?) -> Unit = { }) {
    Column(
        modifier.background(AppTheme.colors.screen.background),
        Arrangement.Top,
        Alignment.Start
    ) {
        SupportScreenHeader(
            stringResource(R.string.support_requests_title),
            onClose = { onEvent(null) }
        )

        // The loading check comes first, so the empty message never shows while isLoading is true,
        // whatever requests holds.
        when {
            // weight(1f) makes each of the three branches fill the space between header and
            // footer, which keeps the footer at the bottom.
            state.isLoading -> Column(Modifier.fillMaxWidth().weight(1f), Arrangement.Top, Alignment.Start) {
                Spacer(Modifier.height(36.dp))
                BmxCircleLoader(Modifier.align(Alignment.CenterHorizontally))
            }
            state.requests.isEmpty() -> Column(Modifier.fillMaxWidth().weight(1f), Arrangement.Top, Alignment.Start) {
                Spacer(Modifier.height(36.dp))
                Text(
                    stringResource(R.string.support_requests_empty),
                    Modifier.align(Alignment.CenterHorizontally),
                    color = AppTheme.colors.screen.secondaryText,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                )
            }
            else -> LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                items(state.requests) { request ->
                    SupportRequestItem(request.message, request.formattedDate) {
                        // The row displays formattedDate, but the details destination receives the
                        // message and request.date.time instead.
                        onEvent(SupportDestination.DetailsDestination(request.message, request.date.time))
                    }
                }
            }
        }

        SupportFooter(Modifier.fillMaxWidth()) {
            Button(
                stringResource(R.string.support_requests_send_new_support_request),
                modifier = Modifier.padding(top = 16.dp, bottom = 26.dp),
                contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp),
                onClick = { onEvent(SupportDestination.NewRequestDestination) }
            )
        }
    }
}
