/*
 * Moshi adapter that writes a CallStatus as its value string and reads one back through
 * CallStatus.parse.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.dto.CallStatus
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class CallLogJsonAdapter {
    @ToJson
    fun toJson(value: CallStatus): String {
        return value.value
    }

    @FromJson
    fun fromJson(json: String): CallStatus {
        return CallStatus.parse(json)
    }
}
