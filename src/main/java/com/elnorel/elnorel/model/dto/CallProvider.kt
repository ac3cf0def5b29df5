package com.elnorel.elnorel.model.dto

import jk.b_2

enum class CallProvider() {
    @b_2(name = "internal") INTERNAL,
    @b_2(name = "twilio") TWILIO,
    @b_2(name = "unknown") UNKNOWN;

    companion object {
        /**
         * Matching is exact and case-sensitive. Null or any other string yields UNKNOWN.
         */
        fun parse(value: String?) = when (value) {
            "internal" -> INTERNAL
            "twilio" -> TWILIO
            else -> UNKNOWN
        }
    }
}
