/*
 * Converts Door.ReleaseMethod to and from its JSON string by comparing against each constant's
 * value.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class ReleaseMethodAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Door.ReleaseMethod {
        val wireName = reader.nextString()
        // A string that matches no constant decodes as UNKNOWN instead of throwing.
        return Door.ReleaseMethod.values().find { it.value == wireName } ?: Door.ReleaseMethod.UNKNOWN
    }

    @ToJson
    fun toJson(releaseMethod: Door.ReleaseMethod): String = releaseMethod.value
}
