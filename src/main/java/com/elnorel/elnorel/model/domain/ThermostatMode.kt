package com.elnorel.elnorel.model.domain

import androidx.annotation.StringRes
import com.elnorel.elnorel.R

/** The thermostat's operating modes, in the order the app lists them. */
enum class ThermostatMode(@StringRes val stringRes: Int) {
    HEAT(R.string.heat),
    COOL(R.string.cool),
    AUTO(R.string.auto),
    OFF(R.string.off),
}
