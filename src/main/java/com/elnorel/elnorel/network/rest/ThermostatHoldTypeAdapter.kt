/*
 * Converts thermostat hold types between four JSON strings and the ThermostatHoldType constants
 * when Moshi registers this object as an adapter. Reading is lenient and writing is exact, so an
 * unrecognised string that is read in is written back as "NoHold".
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatHoldType.HOLD_UNTIL
import com.elnorel.elnorel.model.domain.ThermostatHoldType.NO_HOLD
import com.elnorel.elnorel.model.domain.ThermostatHoldType.PERMANENT_HOLD
import com.elnorel.elnorel.model.domain.ThermostatHoldType.TEMPORARY_HOLD
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class ThermostatHoldTypeAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): ThermostatHoldType {
        // Any string other than the four known names becomes NO_HOLD instead of failing the parse.
        return when (reader.nextString()) {
            "NoHold" -> NO_HOLD
            "HoldUntil" -> HOLD_UNTIL
            "TemporaryHold" -> TEMPORARY_HOLD
            "PermanentHold" -> PERMANENT_HOLD
            else -> NO_HOLD
        }
    }

    @ToJson
    fun toJson(value: ThermostatHoldType): String {
        // This when has no else branch, so adding a constant will not compile until it is given a
        // string here.
        return when (value) {
            NO_HOLD -> "NoHold"
            HOLD_UNTIL -> "HoldUntil"
            TEMPORARY_HOLD -> "TemporaryHold"
            PERMANENT_HOLD -> "PermanentHold"
        }
    }
}
