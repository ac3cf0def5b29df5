/*
 * Converts role-name strings into nine schema constants plus UNKNOWN__. fromRawValue compares each
 * entry's rawValue in declaration order, and type reports the same nine names, excluding the
 * fallback.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class RoleNameEnum(val rawValue: String) {
    PROPERTY_ADMIN("PROPERTY_ADMIN"),
    COMMUNITY_ADMIN("COMMUNITY_ADMIN"),
    BUILDING_ADMIN("BUILDING_ADMIN"),
    UNIT_ADMIN("UNIT_ADMIN"),
    FRONT_DESK_ATTENDANT("FRONT_DESK_ATTENDANT"),
    CAMERA_OBSERVER_ALL("CAMERA_OBSERVER_ALL"),
    CAMERA_OBSERVER_PUBLIC("CAMERA_OBSERVER_PUBLIC"),
    INSTALLER("INSTALLER"),
    COMPANY_ADMIN("COMPANY_ADMIN"),
    /**
     * Fallback value for raw values that match none of the defined values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Keep this list in step with the constants above, because fromRawValue reads only the
         * constants and never consults this list.
         */
        val type: EnumType = EnumType(
            name = "RoleNameEnum",
            values = listOf(
                "PROPERTY_ADMIN",
                "COMMUNITY_ADMIN",
                "BUILDING_ADMIN",
                "UNIT_ADMIN",
                "FRONT_DESK_ATTENDANT",
                "CAMERA_OBSERVER_ALL",
                "CAMERA_OBSERVER_PUBLIC",
                "INSTALLER",
                "COMPANY_ADMIN"
            )
        )

        /**
         * values() builds a new array on each call, so each lookup walks all ten entries at most.
         * "INSTALLER" returns INSTALLER, and any unlisted role returns UNKNOWN__.
         */
        fun fromRawValue(rawValue: String): RoleNameEnum = values().find { it.rawValue == rawValue }
            ?: UNKNOWN__
    }
}
