/*
 * Maps tenant notification-preference strings to constants. fromRawValue matches rawValue exactly,
 * and type names the three schema values, leaving out UNKNOWN__.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class TenantNotificationPreferenceEnum(val rawValue: String) {
    EMAIL("EMAIL"),
    NOTIFICATION("NOTIFICATION"),
    SMS("SMS"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "TenantNotificationPreferenceEnum",
            values = listOf(
                "EMAIL",
                "NOTIFICATION",
                "SMS"
            )
        )

        /**
         * NOTIFICATION here is a separate constant from TenantCallPreferenceEnum.NOTIFICATION,
         * even though both use the raw string "NOTIFICATION".
         */
        fun fromRawValue(rawValue: String): TenantNotificationPreferenceEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
