/*
 * Counts each Unit emitted by a ticking flow in the model's ringingTicks, then either cancels the
 * collecting scope once the call state has ended or dismisses the call at the timeout.
 */
package com.elnorel.elnorel.ui.incoming_call

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

internal class RingingTimeoutCollector(
    private val model: IncomingCallViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        model.ringingTicks++
        when {
            model.state.value.isEnded -> scope.cancel()
            // Equality, not >=, so Dismiss is sent once, on the 40th tick, and later ticks send
            // nothing.
            model.ringingTicks == RINGING_TIMEOUT -> model.effects.send(IncomingCallEffect.Dismiss)
        }
    }

    private companion object {
        // Number of ticks after which the ringing call is dismissed.
        private const val RINGING_TIMEOUT = 40
    }
}
