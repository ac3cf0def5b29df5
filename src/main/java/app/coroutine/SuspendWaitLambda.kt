/*
 * Waits, cancellably, until the block resumes the continuation it receives, then returns the
 * resumed value.
 */
package app.coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun suspendWaitLambda(block: (CancellableContinuation<Any?>) -> Unit): Any? {
    return suspendCancellableCoroutine(block = block)
}
