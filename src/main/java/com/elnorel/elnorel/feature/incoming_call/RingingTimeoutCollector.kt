/*
 * Counts ringing ticks on the model. Once the call is accepted, the next tick cancels the supplied
 * scope.
 */
package com.elnorel.elnorel.feature.incoming_call

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

// Dismisses the call after 40 ticks of ringing unless it was accepted first.
internal class RingingTimeoutCollector(
    private val model: IncomingCallViewModel,
    private val scope: CoroutineScope
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model.ringingTickCount++
        val accepted = model.uiState.value.isCallAccepted
        if (accepted) {
            scope.cancel()
        } else if (model.ringingTickCount == 40) {
            model.eventChannel.send(element = AccountUserState.Dismiss)
        }
    }
}
