/*
 * Immutable view state for a thermostat: set points, current reading, limits, modes, hold details,
 * time zone and active auto-range end, each with a default so an argument-free instance is usable.
 */
package app.thermostat.automation

import com.elnorel.elnorel.feature.thermostat.thermostat_temperature.ThermostatAutoRangeEnd
import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode
import java.time.LocalTime

/**
 * Defaults give a Fahrenheit range of 51 to 82, OFF mode, AUTO fan, no hold and UTC; humidity,
 * holdUntil and nextScheduledPeriodStart default to null. As a data class, changes go through
 * copy(), e.g. copy(heatSetPoint = 68.0) keeps every other field.
 */
data class ThermostatTemperatureViewState(
    val thermostatName: String = "",
    val heatSetPoint: Double = 0.0,
    val coolSetPoint: Double = 0.0,
    val currentTemperature: Double = 0.0,
    val minTemperature: Double = 51.0,
    val maxTemperature: Double = 82.0,
    val humidity: Int? = null,
    val isOnline: Boolean = true,
    val hasScheduledAutomations: Boolean = false,
    val temperatureUnit: TemperatureUnit = TemperatureUnit.FAHRENHEIT,
    val thermostatMode: ThermostatMode = ThermostatMode.OFF,
    val supportedThermostatModes: List<ThermostatMode> = emptyList(),
    val fanMode: ThermostatFanMode = ThermostatFanMode.AUTO,
    val holdType: ThermostatHoldType = ThermostatHoldType.NO_HOLD,
    val holdUntil: LocalTime? = null,
    val nextScheduledPeriodStart: LocalTime? = null,
    val thermostatTimeZone: String = "UTC",
    val autoRangeActiveEnd: ThermostatAutoRangeEnd = ThermostatAutoRangeEnd.HEAT,
)
