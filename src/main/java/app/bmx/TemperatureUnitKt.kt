/*
 * Shorthand checks for whether a temperature unit is Celsius or Fahrenheit.
 */
package app.bmx

import com.elnorel.elnorel.model.domain.TemperatureUnit

fun TemperatureUnit.isCelsius() = this == TemperatureUnit.CELSIUS

fun TemperatureUnit.isFahrenheit() = this == TemperatureUnit.FAHRENHEIT
