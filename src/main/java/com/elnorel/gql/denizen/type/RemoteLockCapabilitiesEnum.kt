/*
 * Turns remote-lock capability strings into constants. fromRawValue matches rawValue exactly and
 * falls back to UNKNOWN__, while type holds the two schema names without the fallback.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class RemoteLockCapabilitiesEnum(val rawValue: String) {
    SWIPE_TO_OPEN("SWIPE_TO_OPEN"),
    VIRTUAL_KEYS("VIRTUAL_KEYS"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "RemoteLockCapabilitiesEnum",
            values = listOf(
                "SWIPE_TO_OPEN",
                "VIRTUAL_KEYS"
            )
        )

        /**
         * A capability listed only in SmartLockCapabilitiesEnum, such as
         * "SOLLAVIA_MOBILE_CREDENTIALS", yields UNKNOWN__ here.
         */
        fun fromRawValue(rawValue: String): RemoteLockCapabilitiesEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
