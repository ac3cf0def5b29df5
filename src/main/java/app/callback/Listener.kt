package app.callback

import kotlinx.coroutines.flow.StateFlow

/**
 * Receives events of one type while also being a StateFlow.
 */
interface Listener<TState, TEvent> : StateFlow<TState> {
    fun onEvent(event: TEvent)
}
