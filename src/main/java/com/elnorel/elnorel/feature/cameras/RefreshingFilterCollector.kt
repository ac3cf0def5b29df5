/*
 * Forwards non-null values only when the snapshot's isRefreshing is true at the moment of
 * emission; every other value is dropped.
 */
package com.elnorel.elnorel.feature.cameras

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

class RefreshingFilterCollector(
    private val downstream: FlowCollector<Any?>,
    private val state: State<CameraUiSnapshot>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value != null && state.value.isRefreshing) {
            downstream.emit(value)
        }
    }
}
