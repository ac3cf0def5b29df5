/*
 * Request body carrying only the fan mode to set on a thermostat.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.model.domain.ThermostatFanMode

data class SetThermostatFanModeRequest(val fanMode: ThermostatFanMode)
