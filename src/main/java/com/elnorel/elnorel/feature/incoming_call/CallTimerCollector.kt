package com.elnorel.elnorel.feature.incoming_call

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Adds one second to the call duration on every timer tick.
internal class CallTimerCollector(
    private val model: IncomingCallViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Counts ticks, not wall time: five ticks give callSeconds 5, whatever the spacing.
        model.mutableState.update { it.copy(callSeconds = it.callSeconds + 1) }
    }
}
