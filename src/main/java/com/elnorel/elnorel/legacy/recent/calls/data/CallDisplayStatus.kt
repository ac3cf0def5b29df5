/*
 * Gives each call display status a JSON name, bound through Moshi's @Json, and a readable label;
 * fromValue maps a label back to its constant.
 */
package com.elnorel.elnorel.legacy.recent.calls.data

import com.squareup.moshi.Json

enum class CallDisplayStatus(val value: String) {
    @Json(name = "initializing") INITIALIZING("Initializing"),
    @Json(name = "missed") MISSED("Missed"),
    @Json(name = "answered") ANSWERED("Answered"),
    @Json(name = "door_opened") DOOR_OPENED("Door opened"),
    @Json(name = "rejected") REJECTED("Rejected"),
    @Json(name = "unknown") UNKNOWN("Unknown");

    companion object {
        /**
         * Matches the label, not the JSON name, so "Missed" gives MISSED but "missed" gives
         * UNKNOWN, and any unmatched string falls to UNKNOWN.
         */
        fun fromValue(value: String): CallDisplayStatus {
            return when (value) {
                INITIALIZING.value -> INITIALIZING
                MISSED.value -> MISSED
                ANSWERED.value -> ANSWERED
                DOOR_OPENED.value -> DOOR_OPENED
                REJECTED.value -> REJECTED
                else -> UNKNOWN
            }
        }
    }
}
