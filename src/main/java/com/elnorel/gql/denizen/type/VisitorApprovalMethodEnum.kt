/*
 * Maps visitor approval-method strings to constants. fromRawValue scans the declared entries for
 * an exact rawValue match and falls back to UNKNOWN__, and type reports the four schema names.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class VisitorApprovalMethodEnum(val rawValue: String) {
    MOBILE_APP("MOBILE_APP"),
    VERBAL("VERBAL"),
    QR_KEY("QR_KEY"),
    OPERATOR("OPERATOR"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "VisitorApprovalMethodEnum",
            values = listOf(
                "MOBILE_APP",
                "VERBAL",
                "QR_KEY",
                "OPERATOR"
            )
        )

        /**
         * "QR_KEY" yields QR_KEY, while "QR" yields UNKNOWN__, because partial matches are not
         * accepted.
         */
        fun fromRawValue(rawValue: String): VisitorApprovalMethodEnum = values().find {
            it.rawValue == rawValue
        } ?: UNKNOWN__
    }
}
