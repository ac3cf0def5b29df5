/*
 * Turns a swiped step index into a remove-step action paired with the fixed automation index.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

internal class ValueChangeAction(
    private val onAction: (ThermostatScheduleAction) -> Unit,
    private val automationIndex: Int,
) : (Int) -> Unit {

    override fun invoke(stepIndex: Int) {
        onAction(ThermostatScheduleAction.OnSwipeRemoveAutomationStep(automationIndex, stepIndex))
    }
}
