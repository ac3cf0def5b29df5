/*
 * Defines the closed set of actions for the thermostat temperature screen, each a data class
 * carrying new values and implementing app.callback's Action. Because the interface is sealed, a
 * when over it can be exhaustive, so a new subtype must be handled wherever such a when exists.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import app.callback.Action
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.dto.ThermostatInfo

import java.time.LocalTime

sealed interface ThermostatTemperatureAction : Action {
    data class SetCoolSetPoint(val coolSetPoint: Double) : ThermostatTemperatureAction
    data class SetHeatSetPoint(val heatSetPoint: Double) : ThermostatTemperatureAction
    data class SetTemperatureRange(
        val heatSetPoint: Double,
        val coolSetPoint: Double,
    ) : ThermostatTemperatureAction
    /**
     * The auto range end defaults to null, so callers may omit it.
     */
    data class SetThermostatMode(
        val thermostatMode: ThermostatMode,
        val autoRangeActiveEndIfAutoMode: ThermostatAutoRangeEnd? = null,
    ) : ThermostatTemperatureAction
    data class SetAutoRangeActiveEnd(
        val end: ThermostatAutoRangeEnd
    ) : ThermostatTemperatureAction
    /**
     * Both times may be null, but timeZone is always required.
     */
    data class SetNextScheduledPeriodStart(
        val holdUntil: LocalTime?,
        val nextScheduledPeriodStart: LocalTime?,
        val timeZone: String,
    ) : ThermostatTemperatureAction
    data class SetHoldTypeAndTime(
        val holdType: ThermostatHoldType,
        val holdUntil: LocalTime,
    ) : ThermostatTemperatureAction
    data class SetFanMode(val fanMode: ThermostatFanMode) : ThermostatTemperatureAction
    data class SetHasScheduledAutomations(
        val hasScheduledAutomations: Boolean
    ) : ThermostatTemperatureAction
    /**
     * Unlike SetThermostatMode, the range end here has no default, so every caller must pass it
     * explicitly, even as null.
     */
    data class SetThermostatInfo(
        val thermostatInfo: ThermostatInfo,
        val autoRangeActiveEndWhenEnteringAuto: ThermostatAutoRangeEnd?,
    ) : ThermostatTemperatureAction
}
