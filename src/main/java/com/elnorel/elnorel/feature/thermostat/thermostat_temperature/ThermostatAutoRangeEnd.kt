/*
 * Names the two ends of an auto range: heat and cool.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

enum class ThermostatAutoRangeEnd {
    HEAT,
    COOL
}
