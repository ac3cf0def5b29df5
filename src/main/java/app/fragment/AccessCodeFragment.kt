/*
 * An immutable GraphQL fragment result with four nullable top-level values, including a nullable
 * list of nested UserAccess entries; the adapters in this package read it from JSON and write it
 * back.
 */
package app.fragment

import com.apollographql.apollo3.api.Executable

data class AccessCodeFragment(
    val email: String?,
    val siteId: String?,
    val userAccess: List<UserAccess>?,
    val userType: Int?
) : Executable.Data {
    /**
     * Nested entry in the userAccess list; every field may be null, and UserAccessAdapter reads
     * and writes it.
     */
    data class UserAccess(
        val accessId: String?,
        val accessLevel: String?,
        val deviceId: String?
    ) {
        override fun toString(): String =
            "UserAccess(accessId=$accessId, accessLevel=$accessLevel, deviceId=$deviceId)"
    }

    override fun toString(): String =
        "LornenoAccessCodeFragment(email=$email, siteId=$siteId, userAccess=$userAccess, userType=$userType)"
}
