/*
 * Settings screen state, with the model and MAC id empty by default and the unit set to
 * Fahrenheit.
 */
package thermostat

import com.elnorel.elnorel.model.domain.TemperatureUnit

data class ThermostatSettingsViewState(
    val thermostatModel: String = "",
    val thermostatMacId: String = "",
    val temperatureUnit: TemperatureUnit = TemperatureUnit.FAHRENHEIT
)
