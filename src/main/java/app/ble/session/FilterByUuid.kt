package app.ble.session

import kotlinx.coroutines.flow.FlowCollector as FlowEmitter
import java.util.UUID

/**
 * Intermediate-operation: a [FlowEmitter] that filters upstream values by UUID.
 */
class FilterByUuid(
    @JvmField val upstream: FlowEmitter<Any?>,
    @JvmField val targetId: UUID
) : FlowEmitter<Any?> {

    override suspend fun emit(value: Any?) {
        // Non-UUID values throw ClassCastException; other UUIDs are dropped without emitting.
        if (value as UUID == targetId) {
            upstream.emit(value)
        }
    }
}
