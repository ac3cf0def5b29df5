/*
 * Flow wrapper that lets values through only while the UI snapshot reports refreshing, checked
 * again at each emission.
 */
package com.elnorel.elnorel.feature.cameras

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RefreshingFilter(
    private val upstream: Flow<Any?>,
    private val state: State<CameraUiSnapshot>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(RefreshingFilterCollector(collector, state))
    }
}
