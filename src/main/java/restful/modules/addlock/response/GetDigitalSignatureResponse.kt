/*
 * Serializable wrapper holding a single required signature string from a JSON response.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class GetDigitalSignatureResponse(
    val signature: String,
)
