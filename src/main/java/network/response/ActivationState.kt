package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// activation state
@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.ActivationState")
data class ActivationState(
    val state: String?
)
