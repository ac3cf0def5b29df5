package com.tallevo.ble.connection.decorators

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element that keeps track of whether we're already within a locked section of
 * a given mutex.
 */
internal class ReentrantMutexContextElement(override val key: ReentrantMutexContextKey) : CoroutineContext.Element
