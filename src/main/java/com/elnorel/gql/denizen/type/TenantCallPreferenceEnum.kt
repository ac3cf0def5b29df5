/*
 * Maps tenant call-preference strings from the schema to constants. fromRawValue does an exact,
 * case-sensitive lookup, and type names the three schema values, which exclude UNKNOWN__.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class TenantCallPreferenceEnum(val rawValue: String) {
    PHONE_CALL("PHONE_CALL"),
    NOTIFICATION("NOTIFICATION"),
    VIDEO_CALL("VIDEO_CALL"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "TenantCallPreferenceEnum",
            values = listOf(
                "PHONE_CALL",
                "NOTIFICATION",
                "VIDEO_CALL"
            )
        )

        /**
         * "VIDEO_CALL" gives VIDEO_CALL. "SMS" gives UNKNOWN__ because it belongs only to the
         * notification-preference enum.
         */
        fun fromRawValue(rawValue: String): TenantCallPreferenceEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
