/*
 * Maps thermostat fan-mode strings to ThermostatFanMode for Moshi and back. Matching is exact and
 * case-sensitive: "Auto", "On" and "Circulate" map to their modes, and any other string, such as
 * "auto", reads as AUTO. Each mode writes back its matching string.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.squareup.moshi.JsonReader
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ThermostatFanModeAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): ThermostatFanMode {
        return when (reader.nextString()) {
            "Auto" -> ThermostatFanMode.AUTO
            "On" -> ThermostatFanMode.ALWAYS_ON
            "Circulate" -> ThermostatFanMode.CIRCULATE
            else -> ThermostatFanMode.AUTO
        }
    }

    @ToJson
    fun toJson(value: ThermostatFanMode): String {
        return when (value) {
            ThermostatFanMode.AUTO -> "Auto"
            ThermostatFanMode.ALWAYS_ON -> "On"
            ThermostatFanMode.CIRCULATE -> "Circulate"
        }
    }
}
