/*
 * Asks the operation queue to enqueue an operation, passing null.
 */
package app.coroutine.states

import app.ble.session.BleOperationQueue

class StartLambda(
    private val manager: BleOperationQueue
) {
    suspend operator fun invoke(): Unit {
            manager.enqueueOperation(null)
        }
}
