/*
 * Time-on-site reply; tlv8 and integer both default to null, so input may omit either.
 */
package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.GetTimeOnSiteResponse")
data class GetTimeOnSiteResponse(
    val tlv8: String? = null,
    val integer: Int? = null
)
