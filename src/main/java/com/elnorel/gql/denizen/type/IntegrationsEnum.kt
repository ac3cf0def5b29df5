package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class IntegrationsEnum(val rawValue: String) {
    ELSANIX("ELSANIX"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Only schema values are listed and UNKNOWN__ is left out, so a new constant needs its
         * string added here too.
         */
        val type: EnumType = EnumType(
            name = "IntegrationsEnum",
            values = listOf(
                "ELSANIX"
            )
        )

        fun fromRawValue(rawValue: String): IntegrationsEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
