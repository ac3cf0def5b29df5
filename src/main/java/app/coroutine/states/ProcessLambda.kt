package app.coroutine.states

import app.ble.session.BleOperationQueue
import app.ble.session.SessionCancelHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger2
import java.util.UUID

class ProcessLambda(
    private val requestId: UUID,
    private val manager: BleOperationQueue,
    private val callback: (Any?) -> Any?
) {
    /**
         * Runs the operation with the given id and returns its result.
         *
         * Launches a collector for the operation in this scope and suspends until it
         * delivers a result. Afterwards the collector is cancelled and the queue
         * manager's follow-up step is run.
         *
         * @return The result of the operation.
         */
        suspend operator fun CoroutineScope.invoke(): Any? {
            // Set inside the suspend block so the collector can be cancelled after the result.
            var job: Job? = null

            return suspendCancellableCoroutine<Result<Any?>> { continuation ->
                job = launch {
                    CollectLambda(manager, requestId, callback, continuation)()
                }
                // Cancelling the waiting caller hands requestId to SessionCancelHandler.
                continuation.invokeOnCancellation(SessionCancelHandler(requestId, manager))
            }.also {
                // Runs only on a normal result; on cancellation these steps, including
                // enqueueDefault, are skipped here.
                job?.cancel()
                Logger2.forest.a("END PROCESS operation $requestId")
                manager.enqueueDefault()
            }
        }
}
