/*
 * Suspends until the block resumes its continuation, returning that value or throwing if
 * cancelled.
 */
package app.coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun suspendCallLambda(block: (CancellableContinuation<Any?>) -> Unit): Any? {
    return suspendCancellableCoroutine(block = block)
}
