/*
 * Runs a non-suspending block on a given dispatcher, either plainly or under a time limit whose
 * outcome is returned as a Result. The timer wraps the dispatcher switch, so the limit covers both
 * the dispatch and the block.
 */
package codec

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

suspend fun <T> withTimeout(dispatcher: CoroutineDispatcher, timeMillis: Long, block: CoroutineScope.() -> T): Result<T> =
    runCatching {
        withTimeout(timeMillis) {
            withContext(dispatcher) { block() }
        }
    }

suspend fun <T> runInScope(context: CoroutineDispatcher, block: CoroutineScope.() -> T): T {
    return withContext(context) {
        return@withContext block()
    }
}

/**
 * withTimeout above under the name that callers write, TimeoutUtils.withTimeout.
 */
object TimeoutUtils {
    suspend fun <T> withTimeout(dispatcher: CoroutineDispatcher, timeMillis: Long, block: CoroutineScope.() -> T): Result<T> =
        codec.withTimeout(dispatcher, timeMillis, block)
}
