/*
 * Defines the closed set of actions that a thermostat schedule screen can send, each one an Action
 * carrying only the data for a single change. Automations are addressed by their position in a
 * list, and steps by a second position inside that automation. Both indices are positions rather
 * than identifiers.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import com.elnorel.elnorel.model.domain.DayOfTheWeek
import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatAutomation
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatMode
import java.time.LocalTime
import app.callback.Action

/**
 * Because the interface is sealed, every subtype is declared here, so a when over it can be
 * exhaustive without an else branch.
 */
sealed interface ThermostatScheduleIntent : Action {
    /**
     * Delivers the temperature limits, the unit and the supported modes together as one action.
     */
    data class SetThermostatInfo(
        val minTemp: Double,
        val maxTemp: Double,
        val temperatureUnit: TemperatureUnit,
        val supportedThermostatModes: List<ThermostatMode>,
    ) :
        ThermostatScheduleIntent

    data class SetIsSaving(val isSaving: Boolean) : ThermostatScheduleIntent

    data class AddAutomationStep(val automationIndex: Int) :
        ThermostatScheduleIntent // Add a new step to the schedule

    data class RemoveAutomationStep(
        val automationIndex: Int,
        val stepIndex: Int,
    ) : ThermostatScheduleIntent // Remove a step from the schedule
    data class RemoveAutomation(val automationIndex: Int) :
        ThermostatScheduleIntent

    data object AddNewAutomation : ThermostatScheduleIntent

    /**
     * Carries a whole list of automations at once, unlike the other actions, which each target one
     * automation or step.
     */
    data class SetAutomationSchedule(val automationSchedule: List<ThermostatAutomation>) :
        ThermostatScheduleIntent
    /**
     * The selected days arrive as a complete list for one automation.
     */
    data class SetAutomationDays(
        val selectedDays: List<DayOfTheWeek>,
        val automationIndex: Int,
    ) : ThermostatScheduleIntent

    /**
     * Each step setter pairs one new value with two positions; with zero-based counting,
     * automationIndex 1 and stepIndex 0 name the first step of the second automation.
     */
    data class SetAutomationStepTimeOfDay(
        val timeOfDay: LocalTime,
        val automationIndex: Int,
        val stepIndex: Int,
    ) : ThermostatScheduleIntent
    data class SetAutomationStepCoolSetPoint(
        val coolSetPoint: Double,
        val automationIndex: Int,
        val stepIndex: Int,
    ) : ThermostatScheduleIntent
    data class SetAutomationStepHeatSetPoint(
        val heatSetPoint: Double,
        val automationIndex: Int,
        val stepIndex: Int,
    ) : ThermostatScheduleIntent
    data class SetAutomationStepFanMode(
        val fanMode: ThermostatFanMode,
        val automationIndex: Int,
        val stepIndex: Int,
    ) : ThermostatScheduleIntent
    data class SetAutomationStepThermostatMode(
        val thermostatMode: ThermostatMode,
        val automationIndex: Int,
        val stepIndex: Int,
    ) : ThermostatScheduleIntent
    /**
     * The period type is nested in ThermostatAutomation, not declared as a separate domain type.
     */
    data class SetAutomationStepPeriod(val period: ThermostatAutomation.Period, val automationIndex: Int,
                                       val stepIndex: Int,) :
        ThermostatScheduleIntent
}
