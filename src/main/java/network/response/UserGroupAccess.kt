package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// a user group that a user belongs to; keys absent from the payload decode to null
@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.UserGroupAccess")
data class UserGroupAccess(
    val userGroupId: String? = null,
    val userGroupName: String? = null
)
