/*
 * Suspends while it collects the queue's running-operation flow, handing each value to a chain of
 * collectors built from the request id, the callback and the continuation that receives the
 * result.
 */
package app.coroutine.states

import app.ble.session.BleOperationQueue
import app.ble.session.ConnectOperation
import app.ble.session.FilterByUuid
import app.ble.session.StartProcess
import kotlinx.coroutines.CancellableContinuation
import java.util.UUID

class CollectLambda(
    private val manager: BleOperationQueue,
    private val requestId: UUID,
    private val callback: (Any?) -> Any?,
    private val job: CancellableContinuation<Result<Any?>>
) {
    suspend operator fun invoke(): Unit {
            // FilterByUuid is the collector given to collect, so only it receives values directly.
            manager.runningOperation.collect(
                FilterByUuid(
                    StartProcess(
                        ConnectOperation(
                            requestId, callback, job
                        ), requestId, manager
                    ), requestId
                )
            )
        }
}
