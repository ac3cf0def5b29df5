/*
 * Receives schedule UI states as a flow collector and copies each Loaded state into the two
 * Compose states it was given.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ScheduleStateCollector(
    private val errorMessageState: MutableState<String>,
    private val confirmOpenState: MutableState<Boolean>,
) : FlowCollector<ScheduleUiState> {
    override suspend fun emit(value: ScheduleUiState) {
        // Used as a statement, so any value that is not Loaded leaves both states untouched.
        when (value) {
            is ScheduleUiState.Loaded -> {
                errorMessageState.value = value.message
                confirmOpenState.value = true
            }
        }
    }
}
