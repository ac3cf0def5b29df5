/*
 * Maps the thermostat mode strings "Off", "Auto", "Cool" and "Heat" to and from ThermostatMode
 * constants for Moshi. Writing a constant and reading it back gives the same constant.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.domain.ThermostatMode.AUTO
import com.elnorel.elnorel.model.domain.ThermostatMode.COOL
import com.elnorel.elnorel.model.domain.ThermostatMode.HEAT
import com.elnorel.elnorel.model.domain.ThermostatMode.OFF
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class ThermostatModeAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): ThermostatMode {
        // An unrecognised string is read as OFF rather than throwing.
        return when (reader.nextString()) {
            "Off" -> OFF
            "Auto" -> AUTO
            "Cool" -> COOL
            "Heat" -> HEAT
            else -> OFF
        }
    }

    @ToJson
    fun toJson(value: ThermostatMode): String {
        return when (value) {
            HEAT -> "Heat"
            COOL -> "Cool"
            AUTO -> "Auto"
            OFF -> "Off"
        }
    }
}
