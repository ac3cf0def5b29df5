package app.ble.session

import kotlinx.coroutines.flow.FlowCollector
import java.util.UUID

/**
 * Intermediate-operation: a [FlowCollector] that filters upstream values by UUID.
 */
class FilterByUuid(
    @JvmField val upstream: FlowCollector<Any?>,
    @JvmField val targetId: UUID
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Non-UUID values throw ClassCastException; other UUIDs are dropped without emitting.
        if (value as UUID == targetId) {
            upstream.emit(value)
        }
    }
}
