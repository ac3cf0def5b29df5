/*
 * Turns a no-argument click into an add-step action for the automation index fixed at
 * construction.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

internal class SelectFirstAction(
    private val onAction: (ThermostatScheduleAction) -> Unit,
    private val automationIndex: Int,
) : () -> Unit {

    override fun invoke() {
        onAction(ThermostatScheduleAction.OnClickAddAutomationStep(automationIndex = automationIndex))
    }
}
