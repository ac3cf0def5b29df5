package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

/**
 * Temperature state for the thermostat display
 */
enum class TemperatureState {
    /**
     * Each value picks a background palette in TemperatureBackground.
     */
    AT_TEMP,
    HEATING,
    COOLING,
    AUTO,
    OFF,
}
