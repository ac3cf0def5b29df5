/*
 * Lists the lifecycle and user inputs the thermostat temperature screen can send, as a sealed
 * interface so a when over them can be exhaustive. Unlike the actions, these do not implement
 * Action.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode

import java.time.LocalTime

sealed interface ThermostatTemperatureEvent {
    data object OnResume : ThermostatTemperatureEvent
    /**
     * Raise and lower are payload-free objects, so the events themselves carry no step size.
     */
    data object OnClickRaiseTemperature : ThermostatTemperatureEvent
    data object OnClickLowerTemperature : ThermostatTemperatureEvent
    data class OnChangeTemperature(val temperature: Double) : ThermostatTemperatureEvent
    /**
     * Parameters come heat first, then cool, in the same order as SetTemperatureRange.
     */
    data class OnChangeTemperatureRange(
        val heatSetPoint: Double,
        val coolSetPoint: Double,
    ) : ThermostatTemperatureEvent
    data class OnSelectAutoRangeEnd(val end: ThermostatAutoRangeEnd) : ThermostatTemperatureEvent
    data class OnSelectHoldType(
        val holdType: ThermostatHoldType,
        val holdTime: LocalTime,
    ) : ThermostatTemperatureEvent
    data class OnSelectThermostatMode(val thermostatMode: ThermostatMode) : ThermostatTemperatureEvent
    data class OnSelectFanMode(val fanMode: ThermostatFanMode) : ThermostatTemperatureEvent
}
