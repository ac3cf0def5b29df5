/*
 * Moshi adapter that writes an APUErrorCause as its errorCause string and reads one back by
 * passing the next JSON string to APUErrorCause.fromValue.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.dto.APUErrorCause
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class APUErrorCauseAdapter {
    @ToJson
    fun toJson(value: APUErrorCause): String {
        return value.errorCause
    }

    @FromJson
    fun fromJson(reader: JsonReader): APUErrorCause {
        val string = reader.nextString()
        return APUErrorCause.fromValue(string)
    }
}
