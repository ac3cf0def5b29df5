/*
 * Holds two composable lambdas as shared instances for the visitor log screen: a padded
 * CircleLoader used as a loading row, and a preview body that renders dorneLorScreen from
 * in-memory data.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.domain.model.VisitorApprovalMethod
import com.elnorel.elnorel.ui.compose.components.loading.CircleLoader

import kotlinx.coroutines.flow.flowOf

import java.util.Date

internal object ComposableSingletonsDorneLorScreen {

    val loadingItemContent: @Composable LazyItemScope.() -> Unit = {
        CircleLoader(modifier = Modifier.padding(vertical = 12.dp))
    }
    val previewContent: @Composable () -> Unit = @Composable {
        val data = mutableListOf<BmxPeltaLin>()
        // Ten identical entries are wrapped in a one-shot flow of PagingData, so the preview needs
        // no data source.
        repeat(10) {
            data.add(
                BmxPeltaLin(
                "", "Front door", null, null, VisitorApprovalMethod.MOBILE_APP, Date(), null)
            )
        }

        dorneLorScreen(
            flowOf(
                PagingData.from(data)
            ).collectAsLazyPagingItems()
        )
    }
}
