package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// user accesses
@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.UserAccesses")
data class UserAccesses(
    val home: List<EntityAccessibility>?,
    val other: List<EntityAccessibility>?,
    val temporary: List<EntityAccessibility>?
)
