/*
 * Casts each emitted value to a UUID, increments the registry's pendingDisconnects, reads a
 * characteristic from its peripheral, then emits one Result downstream: the read's failure, or
 * after a successful read the observer's result, or Result.success(Unit) when no observer is set.
 */
package app.ble.session

import u3.GeneralError
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger2
import java.util.UUID

/**
 * Intermediate-operation: a [FlowCollector] that runs the peripheral call of [registry]
 * and forwards its result, or the observer's result, downstream.
 */
class StartProcess(
    @JvmField val upstream: FlowCollector<Any?>,
    @JvmField val operationId: UUID,
    @JvmField val registry: BleOperationQueue
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val uuid = value as UUID
        Logger2.forest.verbose("START PROCESS operation $operationId")
        registry.pendingDisconnects++
        val pipeline = registry.peripheral.readCharacteristic()
        val reply = if (pipeline.isFailure) {
            // A failed read that carries no exception still yields a failure, built through
            // GeneralError.FACTORY.
            Result.failure<Any?>(pipeline.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found"))
        } else {
            pipeline.getOrThrow()
            registry.observer?.let { it() } ?: Result.success(Unit)
        }
        upstream.emit(reply)
    }
}
