package app.ble.session

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CancellableContinuation
import logging.Logger2
import java.util.UUID

/**
 * Leaf-operation: a top-level [FlowCollector] that runs a [callback] on connection.
 *
 * On a successful connection the [callback] result is passed to [continuation];
 * on a failed connection [continuation] receives the connection failure.
 */
class ConnectOperation(
    @JvmField val operationId: UUID,
    @JvmField val callback: suspend () -> Result<Any?>,
    @JvmField val continuation: CancellableContinuation<Result<Any?>>
) : FlowCollector<Result<Any?>> {

    override suspend fun emit(value: Result<Any?>) {
        if (value.isSuccess) {
            Logger2.forest.verbose("Operation $operationId connect success")
            // The callback runs only after a successful connection; its failure is passed on, not
            // thrown.
            val callbackResult = callback()
            val resultStr = callbackResult.toString()
            if (callbackResult.isSuccess) {
                Logger2.forest.verbose("Operation $operationId result: $resultStr")
            } else {
                Logger2.forest.debug("Operation $operationId result: $resultStr")
            }
            continuation.resumeWith(Result.success(callbackResult))
        }

        // Only a failed value has an exception, so exactly one branch resumes.
        value.exceptionOrNull()?.let { exception ->
            Logger2.forest.debug("Operation $operationId connect failed")
            // Wrapped in a success so the waiter gets the failure as a value.
            continuation.resumeWith(Result.success(Result.failure<Any?>(exception)))
        }
    }
}
