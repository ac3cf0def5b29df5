/*
 * The thermostat's fan modes, each with the string resource that labels it.
 */
package com.elnorel.elnorel.model.domain

import androidx.annotation.StringRes
import com.elnorel.elnorel.R

enum class ThermostatFanMode(@StringRes val stringRes: Int) {
    AUTO(R.string.fan_auto),
    ALWAYS_ON(R.string.always_on),
    CIRCULATE(R.string.circulate),
}
