/*
 * Moshi adapter mapping a release method to and from its JSON string through the enum's value
 * field.
 */
package com.elnorel.elnorel.network.rest

import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.model.dto.Door
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

@StabilityInferred(parameters = 1)
class ReleaseMethodAdapter {
    @FromJson
    fun fromJson(reader: JsonReader) : Door.ReleaseMethod? {
        // A JSON null is consumed and yields null; any other token must be a string.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        val value = reader.nextString()
        // Unrecognised strings fall back to UNKNOWN instead of failing the parse.
        return Door.ReleaseMethod.values().firstOrNull { it.value == value }
            ?: Door.ReleaseMethod.UNKNOWN
    }

    @ToJson
    fun toJson(value: Door.ReleaseMethod): String {
        return value.value
    }
}
