package com.elnorel.elnorel.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * [CallLogJsonAdapter] is a Moshi adapter that converts the call log status into a string.
 */
class CallLogJsonAdapter {
    /**
     * Parsing is left to CallStatus.parse. Output writes value, so the two must round-trip.
     */
    @FromJson
    fun fromJson(json: String): CallStatus {
        return CallStatus.parse(json)
    }

    @ToJson
    fun toJson(value: CallStatus) = value.value
}
