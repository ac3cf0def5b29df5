/*
 * Converts a GraphQL roles-query node into a UserRole. It returns null when the node, its nodeId,
 * or a parseable role name is missing. Recognised role names map one-to-one onto UserRole.Type,
 * and any other RoleNameEnum value becomes UNKNOWN.
 */
@file:JvmName("UserRoleKt")

package com.elnorel.elnorel.model.dto

import com.elnorel.gql.denizen.type.RoleNameEnum
import app.graphql.operations3.RolesQuery

fun RolesQuery.Node2?.mapToUserRole(): UserRole? {
    val fetchedId = this?.nodeId ?: return null
    // A missing resourceId becomes an empty string instead of rejecting the node.
    val resourceId = this.resourceId.orEmpty()
    // runCatching turns a name that valueOf cannot match into null, which makes the whole function
    // return null.
    val role = this.name?.name
        ?.let { roleStr -> runCatching { RoleNameEnum.valueOf(roleStr) }.getOrNull() }
        ?: return null
    return UserRole(
        id = fetchedId,
        resourceId = resourceId,
        type = when (role) {
            RoleNameEnum.BUILDING_ADMIN -> UserRole.Type.BUILDING_ADMIN
            RoleNameEnum.FRONT_DESK_ATTENDANT -> UserRole.Type.FRONT_DESK_ATTENDANT
            RoleNameEnum.PROPERTY_ADMIN -> UserRole.Type.PROPERTY_ADMIN
            RoleNameEnum.COMPANY_ADMIN -> UserRole.Type.COMPANY_ADMIN
            RoleNameEnum.COMMUNITY_ADMIN -> UserRole.Type.COMMUNITY_ADMIN
            RoleNameEnum.INSTALLER -> UserRole.Type.INSTALLER
            RoleNameEnum.UNIT_ADMIN -> UserRole.Type.UNIT_ADMIN
            else -> UserRole.Type.UNKNOWN
        }
    )
}
