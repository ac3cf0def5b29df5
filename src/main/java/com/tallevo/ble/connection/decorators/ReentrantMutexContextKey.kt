package com.tallevo.ble.connection.decorators

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex

/**
 * Define a context key for mutexes, so we have a way to determine whether we're in a nested locked
 * section.
 */
internal data class ReentrantMutexContextKey(val mutex: Mutex) : CoroutineContext.Key<ReentrantMutexContextElement>
