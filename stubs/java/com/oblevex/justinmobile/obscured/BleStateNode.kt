// Stand-in for the justinmobile SDK's flow engine (part of its obscured core):
// a state machine over `StateTransition`s, from an initial state, that moves a
// `Command2` context along them, on the caller's thread. `process` takes an event if the context's
// state has a transition for it (false otherwise); `notifyEvent` requires one and throws
// `EventViolationException` if there is none. Handlers registered with `onState` run when a
// context enters that state, those registered with `onEvent` when that event moves it.
package com.oblevex.justinmobile.obscured

open class BleStateNode<S : State2, E : Event2>(
    private val initialState: S,
    private val transitions: Collection<StateTransition>,
) {
    private val stateHandlers = HashMap<State2, CommandListener>()
    private val eventHandlers = HashMap<Event2, CommandListener>()

    fun onState(state: State2, listener: CommandListener) = apply { stateHandlers[state] = listener }

    fun onEvent(event: Event2, listener: CommandListener) = apply { eventHandlers[event] = listener }

    fun start(context: Command2) {
        context.setDispatcher(this)
        context.setState(initialState)
        stateHandlers[initialState]?.onCommandDone(context)
    }

    fun process(event: Event2, context: Command2): Boolean {
        val transition = transitions.firstOrNull { it.stateFrom == context.state && it.event == event } ?: return false
        context.setEvent(event)
        context.setState(transition.stateTo)
        eventHandlers[event]?.onCommandDone(context)
        stateHandlers[transition.stateTo]?.onCommandDone(context)
        return true
    }

    fun notifyEvent(event: Event2, context: Command2) {
        if (!process(event, context)) throw EventViolationException("Event $event not allowed in state ${context.state}")
    }
}

class EventViolationException(message: String) : RuntimeException(message)
