/*
 * Lists the call providers with their Moshi wire names. parse accepts only the exact lowercase
 * strings "internal" and "twilio" and maps anything else, including null, to UNKNOWN.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json

enum class CallProvider {
    @Json(name = "internal")
    INTERNAL,

    @Json(name = "twilio")
    TWILIO,

    @Json(name = "unknown")
    UNKNOWN;

    companion object {
        fun parse(value: String?): CallProvider {
            return when (value) {
                "internal" -> INTERNAL
                "twilio" -> TWILIO
                else -> UNKNOWN
            }
        }
    }
}
