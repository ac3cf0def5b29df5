package app.thermostat.schedule

import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatAutomation
import com.elnorel.elnorel.model.domain.ThermostatMode

/**
 * Defaults give an empty schedule in Fahrenheit with limits of 51.0 to 82.0, offering every mode
 * except OFF, with save disabled and nothing saving.
 */
data class ThermostatScheduleViewState(
    // List of automations to display in the schedule
    val automationSchedule: List<ThermostatAutomation> = emptyList(),
    // Supported thermostat modes (all modes except OFF by default)
    val supportedThermostatModes: List<ThermostatMode> =
        ThermostatMode.entries.minus(ThermostatMode.OFF),
    // Temperature unit
    val temperatureUnit: TemperatureUnit = TemperatureUnit.FAHRENHEIT,
    // Temperature limits
    val minTemperature: Double = 51.0,
    val maxTemperature: Double = 82.0,
    // Whether the save action is enabled
    val isSaveAutomationEnabled: Boolean = false,
    // Whether the screen is currently saving
    val isSaving: Boolean = false
)
