/*
 * Reads and writes Door.VisitorType in JSON as the constant's value string.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.dto.Door
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class VisitorTypeAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Door.VisitorType {
        val value = reader.nextString()
        // Scans the constants in declaration order and returns the first whose value matches; if
        // none matches, the result is UNKNOWN rather than an error.
        return Door.VisitorType.values().find { it.value == value } ?: Door.VisitorType.UNKNOWN
    }

    @ToJson
    fun toJson(value: Door.VisitorType): String {
        return value.value
    }
}
