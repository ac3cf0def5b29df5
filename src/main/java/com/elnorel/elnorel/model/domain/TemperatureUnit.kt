/*
 * Names the two temperature scales, Fahrenheit and Celsius, as constants.
 */
package com.elnorel.elnorel.model.domain

enum class TemperatureUnit {
    FAHRENHEIT,
    CELSIUS,
}
