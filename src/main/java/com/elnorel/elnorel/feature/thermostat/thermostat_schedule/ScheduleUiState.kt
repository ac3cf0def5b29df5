package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

/**
 * One-off results of the schedule screen's requests: [Loaded] carries the message that the screen
 * shows in its confirmation dialog (a failed save's error).
 */
sealed interface ScheduleUiState {
    data class Loaded(val message: String) : ScheduleUiState
}
