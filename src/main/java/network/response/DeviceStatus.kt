package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// device status, as LockStatus carries the lock's
@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.DeviceStatus")
data class DeviceStatus(
    val status: String?
)
