/*
 * Serializable holder for a device's activation state, given as a nullable integer.
 */
package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.DeviceResponse")
data class DeviceResponse(
    val activationState: Int?
)
