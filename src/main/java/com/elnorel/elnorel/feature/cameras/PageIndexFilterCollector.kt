/*
 * Collector that passes on only values above the view model's current pageIndex.
 */
package com.elnorel.elnorel.feature.cameras

import kotlinx.coroutines.flow.FlowCollector

class PageIndexFilterCollector(
    private val downstream: FlowCollector<Any?>,
    private val viewModel: CamerasListViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // pageIndex is read for each value; a null or non-numeric value fails this cast.
        if ((value as Number).toInt() > viewModel.pageIndex) {
            downstream.emit(value)
        }
    }
}
