/*
 * Picks a temperature format string by unit and by whether the unit sign is shown, then resolves
 * it through Compose string resources, so it can only be called from composable code.
 */
package app.support

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.TemperatureUnit

object TemperatureUtils {
    @Composable
    fun getFormattedTemp(temp: Double, temperatureUnit: TemperatureUnit, withUnit: Boolean = true): String {
        return when (temperatureUnit) {
            TemperatureUnit.FAHRENHEIT -> {
                val formatId = if (withUnit) {
                    R.string.format_temperature_fahrenheit
                } else {
                    R.string.format_temperature_fahrenheit_no_unit
                }
                // Fahrenheit is truncated to a whole number, so 72.9 becomes 72. Celsius passes
                // the Double on and leaves rounding to the format string.
                stringResource(formatId, temp.toInt())
            }
            TemperatureUnit.CELSIUS -> {
                val formatId =
                    if (withUnit) R.string.format_temperature_celsius else R.string.format_temperature_celsius_no_unit
                stringResource(formatId, temp)
            }
        }
    }
}
