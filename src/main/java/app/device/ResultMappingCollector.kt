/*
 * Wraps a collector and forwards each mapped status downstream.
 */
package app.device

import kotlinx.coroutines.flow.FlowCollector

class ResultMappingCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A value that is not a Result throws ClassCastException here.
        val mapped = app.error.InternalErrorMapper.mapReasonToDeviceResponseStatus(
            value as Result<*>
        )
        downstream.emit(mapped)
    }
}
