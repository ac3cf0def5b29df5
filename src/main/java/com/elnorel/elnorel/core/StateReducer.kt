package com.elnorel.elnorel.core

import app.callback.Listener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn

class StateReducer<S, A>(
    initialState: S,
    private val reduceState: (S, A) -> S,
    scope: CoroutineScope,
) : Listener<S, A> {

    /**
     * When the buffer is full, trySend fails and its result is ignored, so that action is dropped.
     */
    private val actions = Channel<A>(Channel.BUFFERED)

    /**
     * Eagerly starts reducing at once, so actions sent before any collector are not lost. scan
     * emits initialState first: with initial 0 and actions +1, +2, states are 0, 1, 3. A reducer
     * returning an equal state causes no new emission.
     */
    private val stateFlow: StateFlow<S> = actions
        .receiveAsFlow()
        .scan(initialState, reduceState)
        .stateIn(
            scope = scope,
            started = SharingStarted.Eagerly,
            initialValue = initialState,
        )

    /**
     * Handles an incoming action event by sending it to the actions channel.
     * The actions channel then feeds into the stateFlow through reduction logic.
     *
     * @param event The action event to be processed.
     */
    override fun onEvent(event: A) {
        actions.trySend((event))
    }

    /**
     * Collects the state flow and processes the emitted state values.
     * This is a suspending function that never returns normally.
     *
     * @param collector The [FlowCollector] that consumes the emitted state values.
     */
    override suspend fun collect(collector: FlowCollector<S>): Nothing {
        stateFlow.collect(collector)
    }

    /**
     * Returns the replay cache of the [stateFlow], which holds the most recent state value.
     *
     * @return A list of the cached state values.
     */
    override val replayCache: List<S>
        // A StateFlow's replay cache always holds exactly one element, the current state.
        get() = stateFlow.replayCache

    /**
     * Returns the current value of the [stateFlow]. This is a convenience property
     * to directly access the latest state.
     *
     * @return The current state value.
     */
    override val value: S
        get() = stateFlow.value
}
