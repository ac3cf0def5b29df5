package storage

import kotlin.coroutines.Continuation

/**
 * Cleans a lock's cache. The call returns its result, or COROUTINE_SUSPENDED while it is still running.
 */
interface CacheCleaner {
    fun clean(entry: Any?, continuation: Continuation<Any?>): Any?
}
