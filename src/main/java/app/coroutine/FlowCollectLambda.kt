/*
 * Runs the block on the given context and suspends there until the block resumes or cancels its
 * continuation.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun flowCollectLambda(
    context: CoroutineContext,
    block: (CancellableContinuation<Any?>) -> Unit
): Any? {
    return withContext(context) {
        suspendCancellableCoroutine(block = block)
    }
}
