/*
 * Maps the schema's message-origin strings to Kotlin constants. fromRawValue searches the entries
 * for an exact rawValue match, and type lists the schema names, which leave out UNKNOWN__.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class MessageOriginEnum(val rawValue: String) {
    BUILDING("BUILDING"),
    DELIVERY("DELIVERY"),
    FRONT_DESK_STATION("FRONT_DESK_STATION"),
    VISITOR("VISITOR"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "MessageOriginEnum",
            values = listOf(
                "BUILDING",
                "DELIVERY",
                "FRONT_DESK_STATION",
                "VISITOR"
            )
        )

        /**
         * The scan is linear and case-sensitive: "VISITOR" gives VISITOR, while "visitor" gives
         * UNKNOWN__.
         */
        fun fromRawValue(rawValue: String): MessageOriginEnum = values().find { it.rawValue == rawValue } ?:
            UNKNOWN__
    }
}
