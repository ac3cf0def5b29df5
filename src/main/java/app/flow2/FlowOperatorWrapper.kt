/*
 * Wraps an upstream flow in a channel-flow operator that adds no transformation, so buffer, flowOn
 * and similar operators can fuse their settings onto it while elements pass through unchanged.
 */
package app.flow2

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator

class FlowOperatorWrapper<T>(
    upstream: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -3,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<T, T>(upstream, context, capacity, onBufferOverflow) {

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> {

        // Fusing builds a fresh wrapper around the same upstream with the merged settings, rather
        // than nesting wrappers.
        return FlowOperatorWrapper(flow, context, capacity, onBufferOverflow)
    }

    override fun dropChannelOperators(): Flow<T> {
        return flow
    }

    override suspend fun flowCollect(collector: FlowCollector<T>) {
        flow.collect(collector)
    }


}
