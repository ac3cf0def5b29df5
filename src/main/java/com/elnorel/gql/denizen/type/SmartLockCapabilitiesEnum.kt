/*
 * Maps smart-lock capability strings to constants. fromRawValue scans the entries for an exact
 * rawValue match, type lists the three schema names, and UNKNOWN__ catches the rest.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class SmartLockCapabilitiesEnum(val rawValue: String) {
    SWIPE_TO_OPEN("SWIPE_TO_OPEN"),
    VIRTUAL_KEYS("VIRTUAL_KEYS"),
    SOLLAVIA_MOBILE_CREDENTIALS("SOLLAVIA_MOBILE_CREDENTIALS"),
    /**
     * This is the fallback for unmatched raw values, and it is absent from type's list.
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "SmartLockCapabilitiesEnum",
            values = listOf(
                "SWIPE_TO_OPEN",
                "VIRTUAL_KEYS",
                "SOLLAVIA_MOBILE_CREDENTIALS"
            )
        )

        fun fromRawValue(rawValue: String): SmartLockCapabilitiesEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
