/*
 * Serializable pair of non-null access code and device id strings.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class GetAccessCodesByAppClientIdResponse(
    val accessCode: String,
    val deviceId: String,
)
