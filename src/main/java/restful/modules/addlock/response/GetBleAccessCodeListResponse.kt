/*
 * Serializable response with two pending lists, a code and a nullable current access code.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class GetBleAccessCodeListResponse(
    val pendingList: List<String>,
    val pendingDeletePages: List<Int>,
    val code: String,
    val currentAccessCode: String?,
)
