package com.elnorel.elnorel.network.rest

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import java.time.LocalTime

internal class LocalTimeAdapter {

    @ToJson
    fun toJson(value: LocalTime?): String? {
        // LocalTime.toString gives ISO form and omits zero seconds, for example 09:30 or 09:30:15.
        return value?.toString()
    }

    @FromJson
    fun fromJson(reader: JsonReader): LocalTime? {
        // A JSON null maps to a null time
        if (reader.peek() == JsonReader.Token.NULL) {
            // The null token must be consumed, or the reader stays positioned on it.
            reader.skipValue()
            return null
        }

        val s = reader.nextString()
        // Unparseable values fall back to midnight
        return try {
            LocalTime.parse(s)
        } catch (e: Exception) {
          // Any parse failure, such as "25:00", yields 00:00, so a bad value cannot be told apart
          // from real midnight.
          LocalTime.of(0,0)
        }
    }
}
