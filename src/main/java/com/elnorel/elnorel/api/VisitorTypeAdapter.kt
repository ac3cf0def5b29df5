/*
 * Converts Door.VisitorType to and from its JSON string by comparing against each constant's
 * value.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class VisitorTypeAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Door.VisitorType {
        val wireName = reader.nextString()
        // A string that matches no constant decodes as UNKNOWN.
        return Door.VisitorType.values().find { it.value == wireName } ?: Door.VisitorType.UNKNOWN
    }

    @ToJson
    fun toJson(visitorType: Door.VisitorType): String = visitorType.value
}
