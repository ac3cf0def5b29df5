/*
 * Maps source strings to constants two ways: by Moshi Json names, and by parse, which falls back
 * to UNKNOWN.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

enum class SourceType(val value: String) {
    @Json(name = "Panel")
    PANEL("Panel"),
    @Json(name = "FrontDeskStation")
    FRONT_DESK_STATION("FrontDeskStation"),
    @Json(name = "unknown")
    UNKNOWN("unknown");
    companion object {
        /**
         * Null, differently cased text such as panel, and any other unmatched string all reach the
         * else branch and give UNKNOWN.
         */
        fun parse(value: String?): SourceType {
            return when(value) {
                PANEL.value -> PANEL
                FRONT_DESK_STATION.value -> FRONT_DESK_STATION
                else -> UNKNOWN
            }
        }
    }
}
