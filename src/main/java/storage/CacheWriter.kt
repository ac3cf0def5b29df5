package storage

import kotlin.coroutines.Continuation

/**
 * Writes to a lock's cache. Each call takes the caller's continuation and returns its result, or
 * COROUTINE_SUSPENDED while the write is still running.
 */
interface CacheWriter {
    fun write(continuation: Continuation<Any?>): Any?

    fun writeEntry(entry: Any?, continuation: Continuation<Any?>): Any?

    fun trim(entry: Any?, continuation: Continuation<Any?>): Any?
}
