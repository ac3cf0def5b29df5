/*
 * Bundles a thermostat's identity, current state, supported modes, the space it belongs to and the
 * building's setpoint limits into one immutable value, with each group held in its own nested data
 * class. Being data classes, they compare, copy and print by field values.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode
import java.time.LocalTime

data class ThermostatInfo(
    val provider: String,
    val model: String,
    val macId: String,
    val currentState: State,
    val supportedModes: SupportedModes,
    val spaceRef: SpaceRef,
    val buildingSettings: BuildingSettings,
) {
    /**
     * Only indoorHumidity and holdUntil may be null. Every other reading has to be present to
     * build a State.
     */
    data class State(
        val coolSetpoint: Double,
        val heatSetpoint: Double,
        val indoorTemperature: Double,
        val indoorHumidity: Int?,
        val isReady: Boolean,
        val isOnline: Boolean,
        val temperatureUnit: TemperatureUnit,
        val mode: ThermostatMode,
        val fanMode: ThermostatFanMode,
        val holdType: ThermostatHoldType,
        val holdUntil: LocalTime?,
    )

    data class BuildingSettings(
        val minTempSetpoint: Double,
        val maxTempSetpoint: Double
    )

    /**
     * parseSupportedThermostatModes reads each flag to build the list of accepted modes.
     */
    data class SupportedModes(
        val heat: Boolean,
        val cool: Boolean,
        val auto: Boolean,
        val off: Boolean
    )

    data class SpaceRef(
        val name: String,
        val type: String
    )
}
