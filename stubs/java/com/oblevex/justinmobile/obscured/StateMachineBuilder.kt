// Stand-in for the justinmobile SDK's flow builder (part of its obscured core):
// a flow from its initial state with the transitions given (`on(event).to(state)`, chained to the
// transitions out of their target), built into a `BleStateNode`.
// `StateTransition` collects the transitions made on the thread until the flow is built.
package com.oblevex.justinmobile.obscured

import java.util.concurrent.Executor

class StateMachineBuilder<S : State2> private constructor(private val initialState: S) {
    private var roots: List<StateTransition> = emptyList()

    fun transitions(vararg transitions: StateTransition?) = apply { roots = transitions.filterNotNull() }

    fun withTransitions(vararg transitions: StateTransition?) = transitions(*transitions)

    fun withExecutor(@Suppress("UNUSED_PARAMETER") executor: Executor) = this

    @Suppress("UNCHECKED_CAST")
    fun <E : Event2> build(@Suppress("UNUSED_PARAMETER") executor: Executor = StateMachineListener()): BleStateNode<S, E> {
        roots.forEach { it.setStateFrom(initialState) }
        return BleStateNode(initialState, (StateTransition.drainPending() as List<StateTransition>?).orEmpty())
    }

    fun attachTo(context: Command2): BleStateNode<S, Event2> = build<Event2>().also { it.start(context) }

    class TransitionBuilder internal constructor(private val event: Event2) {
        fun to(state: State2): StateTransition = StateTransition(event, state, false)

        fun moveTo(state: State2): StateTransition = to(state)
    }

    companion object {
        fun <S : State2> from(state: S): StateMachineBuilder<S> = StateMachineBuilder(state)

        fun <S : State2> create(state: S): StateMachineBuilder<S> = from(state)

        fun on(event: Event2): TransitionBuilder = TransitionBuilder(event)
    }
}

/** The flows' executor: the flow runs on the caller's thread. */
class StateMachineListener : Executor {
    override fun execute(command: Runnable) = command.run()
}

fun StateTransition.then(vararg transitions: StateTransition): StateTransition = chainWith(*transitions)

fun StateTransition.end(): StateTransition = this
