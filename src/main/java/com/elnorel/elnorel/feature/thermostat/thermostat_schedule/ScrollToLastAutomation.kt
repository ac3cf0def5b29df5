package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import app.thermostat.schedule.ThermostatScheduleViewState

// Scrolls to the newest automation when the list has grown, then remembers the new count.
suspend fun scrollToLastAutomation(
    viewState: ThermostatScheduleViewState,
    listState: LazyListState,
    selectedDayIndex: MutableIntState,
) {
    val automationCount = viewState.automationSchedule.size
    val currentSelectedDayIndex = selectedDayIndex.intValue
    // selectedDayIndex holds the last seen count. Going from 3 to 4 automations scrolls to index
    // 3. A shrink or an empty list only stores the new count.
    if (
        automationCount > currentSelectedDayIndex &&
        automationCount > 0
    ) {
        listState.animateScrollToItem(automationCount - 1)
    }
    selectedDayIndex.intValue = automationCount
}
