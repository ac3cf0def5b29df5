/*
 * Carries the heating and cooling setpoints, thermostat mode, hold type and a hold end given as a
 * time of day with no date.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode
import java.time.LocalTime

data class SetThermostatInfoRequest(
    val heatSetpoint: Double,
    val coolSetpoint: Double,
    val mode: ThermostatMode,
    val holdType: ThermostatHoldType,
    val holdUntil: LocalTime
)
