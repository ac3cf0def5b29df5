/*
 * Makes Mutex locking reentrant: the outer call puts a key for this mutex into the coroutine
 * context and locks, and nested calls that find the key run block directly.
 */
package com.tallevo.ble.connection.decorators

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

internal suspend inline fun <T> Mutex.withReentrantLock(
    crossinline block: suspend () -> T
): T {
    val key = ReentrantMutexContextKey(this)

    return if (coroutineContext[key] != null) {
        block()
    } else {
        withContext(ReentrantMutexContextElement(key)) {
            withLock {
                block()
            }
        }
    }
}
