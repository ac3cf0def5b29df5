package app.callback

import kotlinx.coroutines.flow.StateFlow

/**
 * Receives events of one type while also being a StateFlow.
 */
interface Listener<TState, TEvent> : StateFlow<TState> {
    fun onEvent(event: TEvent)

    /** The name under which some screens send their actions. */
    fun dispatch(intent: TEvent) = onEvent(intent)
}
