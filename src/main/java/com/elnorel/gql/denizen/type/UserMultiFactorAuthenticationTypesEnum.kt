/*
 * Maps multi-factor authentication type strings to constants. fromRawValue returns the first entry
 * whose rawValue equals the input exactly, otherwise UNKNOWN__, and type lists the three schema
 * values.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class UserMultiFactorAuthenticationTypesEnum(val rawValue: String) {
    EMAIL("EMAIL"),
    SMS("SMS"),
    AUTHENTICATOR_APP("AUTHENTICATOR_APP"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "UserMultiFactorAuthenticationTypesEnum",
            values = listOf(
                "EMAIL",
                "SMS",
                "AUTHENTICATOR_APP"
            )
        )

        /**
         * "AUTHENTICATOR_APP" yields AUTHENTICATOR_APP, while "Email" yields UNKNOWN__ because
         * matching is case-sensitive.
         */
        fun fromRawValue(rawValue: String): UserMultiFactorAuthenticationTypesEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
