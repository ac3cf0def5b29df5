/*
 * Lists the controller status modes, each carrying the string resource id exposed through
 * stringRes for its label.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.annotation.StringRes
import com.elnorel.elnorel.R

enum class ThermostatControllerMode(@get:StringRes val stringRes: Int) {
    HEATING_TO(R.string.heating_to),
    HEAT_SET_TO(R.string.heat_set_to),
    COOLING_TO(R.string.cooling_to),
    COOLING_SET_TO(R.string.cool_set_to),
    OFF(R.string.off),
    OFFLINE(R.string.offline)
}
