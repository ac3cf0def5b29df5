/*
 * Checks that StateReducer, on an unconfined scope, reduces actions sent before any collector in
 * order from the initial state, and keeps only the latest state in its replay cache.
 */
package com.elnorel.elnorel.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test

class StateReducerTest {

    @Test
    fun actionsSentBeforeAnyCollectorAreReducedInOrderFromTheInitialState() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val reducer = StateReducer<List<Int>, Int>(listOf(0), { state, action -> state + action }, scope)

        reducer.onEvent(1)
        reducer.onEvent(2)

        assertEquals(listOf(0, 1, 2), reducer.value)
        assertEquals(listOf(listOf(0, 1, 2)), reducer.replayCache)
        scope.cancel()
    }
}
