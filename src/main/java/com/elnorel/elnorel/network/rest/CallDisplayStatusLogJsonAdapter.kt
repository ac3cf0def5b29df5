package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallDisplayStatus
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Writes CallDisplayStatus as its value string and reads it back through CallDisplayStatus.fromValue.
 */
class CallDisplayStatusLogJsonAdapter {
    @ToJson
    fun toJson(value: CallDisplayStatus): String {
        return value.value
    }

    @FromJson
    fun fromJson(json: String): CallDisplayStatus {
        return CallDisplayStatus.fromValue(json)
    }
}
