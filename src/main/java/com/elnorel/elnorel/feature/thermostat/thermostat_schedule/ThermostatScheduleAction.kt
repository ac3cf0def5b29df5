/*
 * Defines the closed set of user actions the thermostat schedule screen can emit, so a handler can
 * match them exhaustively with when. Actions aimed at a whole automation carry only
 * automationIndex, while step edits also carry stepIndex to locate the step within that
 * automation.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import com.elnorel.elnorel.model.domain.DayOfTheWeek
import com.elnorel.elnorel.model.domain.ThermostatAutomation
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatMode

sealed interface ThermostatScheduleAction {
    /**
     * Carries no index, since it adds an automation rather than targeting an existing one.
     */
    data object OnClickAddAutomation: ThermostatScheduleAction
    data object OnClickSaveAutomationSchedule: ThermostatScheduleAction
    data class OnClickAddAutomationStep(val automationIndex: Int): ThermostatScheduleAction
    data class OnClickRemoveAutomation(val automationIndex: Int): ThermostatScheduleAction
    /**
     * Passes the whole selected day list in one action, and nothing here stops that list from
     * being empty.
     */
    data class OnConfirmAutomationDaysSelection(val selectedDays: List<DayOfTheWeek>, val automationIndex: Int): ThermostatScheduleAction
    /**
     * Hour and minute are plain Ints with no range enforced by this type, so bounds checks fall to
     * whatever handles the action.
     */
    data class OnConfirmAutomationStepTimeOfDay(val hour: Int, val minute: Int, val automationIndex: Int, val stepIndex: Int):
        ThermostatScheduleAction
    data class OnConfirmAutomationStepPeriod(val period: ThermostatAutomation.Period, val automationIndex: Int, val stepIndex: Int):
        ThermostatScheduleAction
    data class OnConfirmAutomationStepThermostatMode(val thermostatMode: ThermostatMode, val automationIndex: Int, val stepIndex: Int):
        ThermostatScheduleAction
    data class OnConfirmAutomationStepFanMode(val fanMode: ThermostatFanMode, val automationIndex: Int, val stepIndex: Int):
        ThermostatScheduleAction
    /**
     * The set point is a Double whose unit and range are not fixed here.
     */
    data class OnConfirmAutomationStepHeatSetPoint(val heatSetPoint: Double, val automationIndex: Int, val stepIndex: Int):
        ThermostatScheduleAction
    data class OnConfirmAutomationStepCoolSetPoint(val coolSetPoint: Double, val automationIndex: Int, val stepIndex: Int):
        ThermostatScheduleAction
    /**
     * Needs both indices because it removes one step, not the whole automation.
     */
    data class OnSwipeRemoveAutomationStep(val automationIndex: Int, val stepIndex: Int): ThermostatScheduleAction
}
