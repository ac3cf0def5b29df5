package storage

import kotlin.coroutines.Continuation

/**
 * Synchronizes a lock's cache with the lock. The call returns its result, or COROUTINE_SUSPENDED while it is still running.
 */
interface CacheSyncer {
    fun sync(continuation: Continuation<Any?>): Any?
}
