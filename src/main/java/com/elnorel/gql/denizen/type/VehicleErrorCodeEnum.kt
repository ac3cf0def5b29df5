/*
 * Maps vehicle error-code strings, which the schema spells in lower case, to constants named
 * exactly like their raw values. fromRawValue matches exactly, and type lists the five codes
 * without UNKNOWN__.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class VehicleErrorCodeEnum(val rawValue: String) {
    blank("blank"),
    invalid("invalid"),
    too_long("too_long"),
    taken("taken"),
    too_many_vehicles("too_many_vehicles"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "VehicleErrorCodeEnum",
            values = listOf(
                "blank",
                "invalid",
                "too_long",
                "taken",
                "too_many_vehicles"
            )
        )

        /**
         * "too_long" gives too_long, while "TOO_LONG" gives UNKNOWN__, since no case folding
         * happens.
         */
        fun fromRawValue(rawValue: String): VehicleErrorCodeEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
