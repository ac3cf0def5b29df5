/*
 * Holds tenant visitor data from a GraphQL response. approvalMethod, loggedAt and frontDeskStation
 * are non-null, so anything that builds one must supply them.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.VisitorApprovalMethodEnum

data class TenantPeltaLinFragment(
    val id: String,
    val name: String?,
    val mediumImageUrl: String?,
    val thumbImageUrl: String?,
    val approvalMethod: VisitorApprovalMethodEnum,
    val loggedAt: Any,
    val frontDeskStation: FrontDeskStation
) : Executable.Data {
    data class FrontDeskStation(
        val name: String?,
    )
}
