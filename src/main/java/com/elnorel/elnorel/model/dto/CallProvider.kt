/*
 * Names the call provider; Moshi maps the @Json strings, and parse maps the same strings by hand,
 * turning anything else, null included, into UNKNOWN.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

enum class CallProvider() {
    @Json(name = "internal") INTERNAL,
    @Json(name = "twilio") TWILIO,
    @Json(name = "unknown") UNKNOWN;

    companion object {
        fun parse(value: String?) = when (value) {
            "internal" -> INTERNAL
            "twilio" -> TWILIO
            else -> UNKNOWN
        }
    }
}
