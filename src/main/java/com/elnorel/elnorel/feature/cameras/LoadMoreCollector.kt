/*
 * Flow collector that requests another page when an emitted index comes near the end of the camera
 * list.
 */
package com.elnorel.elnorel.feature.cameras

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val viewModel: CamerasListViewModel,
    private val state: State<CameraUiSnapshot>
) : FlowCollector<Any?> {
    suspend fun checkLoadMore(index: Int?) {
        // With lastIndex 19, any index from 14 up sends LoadMore, covering the last six items;
        // null is ignored.
        if (index != null && index >= getCameras(state).lastIndex - 5) {
            viewModel.onEvent(CamerasEvent.LoadMore)
        }
    }

    override suspend fun emit(value: Any?) {
        checkLoadMore(value as Int?)
    }
}
