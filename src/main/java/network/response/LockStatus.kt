/*
 * Serializable holder for a lock status, kept as a nullable string.
 */
package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.LockStatus")
data class LockStatus(
    val status: String?
)
