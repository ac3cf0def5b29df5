/*
 * Turns a no-argument click into a remove-automation action for the automation index fixed at
 * construction.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

internal class SelectSecondAction(
    private val onAction: (ThermostatScheduleAction) -> Unit,
    private val automationIndex: Int,
) : () -> Unit {

    override fun invoke() {
        onAction(ThermostatScheduleAction.OnClickRemoveAutomation(automationIndex))
    }
}
