package storage

import kotlin.coroutines.Continuation

/**
 * Flushes a lock's pending cache writes. The call returns its result, or COROUTINE_SUSPENDED while it is still running.
 */
interface CacheFlusher {
    fun flush(continuation: Continuation<Any?>): Any?
}
