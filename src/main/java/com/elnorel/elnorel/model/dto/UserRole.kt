/*
 * Links a role id to the resource it applies to and its type, with UNKNOWN for unmapped roles.
 */
package com.elnorel.elnorel.model.dto

data class UserRole(
    val id: String,
    val resourceId: String,
    val type: Type
) {
    enum class Type {
        BUILDING_ADMIN,
        COMMUNITY_ADMIN,
        COMPANY_ADMIN,
        FRONT_DESK_ATTENDANT,
        INSTALLER,
        PROPERTY_ADMIN,
        UNIT_ADMIN,
        UNKNOWN
    }
}
