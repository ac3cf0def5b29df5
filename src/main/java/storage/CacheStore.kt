package storage

import kotlin.coroutines.Continuation

/**
 * Loads and clears a lock's cache, in the continuation-passing form of CacheWriter.
 */
interface CacheStore {
    fun load(index: Int, continuation: Continuation<Any?>): Any?

    fun clear(entry: Any?, continuation: Continuation<Any?>): Any?
}
