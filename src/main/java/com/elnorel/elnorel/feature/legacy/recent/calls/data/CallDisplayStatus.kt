/*
 * Lists call display states, each with a lowercase JSON name for Moshi and a capitalised display
 * value. fromValue matches the display value only, so fromValue("Missed") gives MISSED while
 * fromValue("missed") falls through to UNKNOWN.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.data

import com.squareup.moshi.Json

enum class CallDisplayStatus(val value: String) {
    @Json(name = "initializing")
    INITIALIZING("Initializing"),

    @Json(name = "missed")
    MISSED("Missed"),

    @Json(name = "answered")
    ANSWERED("Answered"),

    @Json(name = "door_opened")
    DOOR_OPENED("Door opened"),

    @Json(name = "rejected")
    REJECTED("Rejected"),

    @Json(name = "unknown")
    UNKNOWN("Unknown");

    companion object {
        fun fromValue(value: String): CallDisplayStatus = when (value) {
            INITIALIZING.value -> INITIALIZING
            MISSED.value -> MISSED
            ANSWERED.value -> ANSWERED
            DOOR_OPENED.value -> DOOR_OPENED
            REJECTED.value -> REJECTED
            else -> UNKNOWN
        }
    }
}
