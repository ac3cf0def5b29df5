/*
 * Flow wrapper that forwards only values greater than the view model's pageIndex, with each
 * collection getting its own filtering collector.
 */
package com.elnorel.elnorel.feature.cameras

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PageIndexFilter(
    private val upstream: Flow<Any?>,
    private val viewModel: CamerasListViewModel
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(PageIndexFilterCollector(collector, viewModel))
    }
}
