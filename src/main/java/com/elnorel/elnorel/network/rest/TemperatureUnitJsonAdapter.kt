/*
 * Maps temperature-unit strings to TemperatureUnit for Moshi, ignoring case: "c" or "C" gives
 * CELSIUS, while "F" and any other string give FAHRENHEIT. Writing emits the single uppercase
 * letter.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.squareup.moshi.JsonReader
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Locale

class TemperatureUnitJsonAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): TemperatureUnit {
        // Locale.ROOT keeps the uppercasing independent of the device locale.
        val value = reader.nextString().uppercase(Locale.ROOT)

        if (value == "F") return TemperatureUnit.FAHRENHEIT

        return if (value == "C") TemperatureUnit.CELSIUS else TemperatureUnit.FAHRENHEIT
    }

    @ToJson
    fun toJson(value: TemperatureUnit): String {
        return when (value) {
            TemperatureUnit.CELSIUS -> "C"
            TemperatureUnit.FAHRENHEIT -> "F"
        }
    }
}
