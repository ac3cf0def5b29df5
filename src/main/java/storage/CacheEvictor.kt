package storage

import kotlin.coroutines.Continuation

/**
 * Evicts an entry from a lock's cache. The call returns its result, or COROUTINE_SUSPENDED while it is still running.
 */
interface CacheEvictor {
    fun evict(entry: Any?, continuation: Continuation<Any?>): Any?
}
