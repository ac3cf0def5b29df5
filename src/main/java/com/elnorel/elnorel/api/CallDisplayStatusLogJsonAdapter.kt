package com.elnorel.elnorel.api

import com.elnorel.elnorel.legacy.recent.calls.data.CallDisplayStatus
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class CallDisplayStatusLogJsonAdapter {
    /**
     * Moshi maps the status string through CallDisplayStatus.fromValue and writes value back on
     * output.
     */
    @FromJson
    fun fromJson(json: String): CallDisplayStatus {
        return CallDisplayStatus.fromValue(json)
    }

    @ToJson
    fun toJson(value: CallDisplayStatus) = value.value
}
