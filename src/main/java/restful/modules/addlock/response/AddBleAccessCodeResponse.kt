/*
 * Serializable response with pending strings, page numbers, a code and a nullable
 * currentAccessCode.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class AddBleAccessCodeResponse(
    val pendingList: List<String>,
    val pendingDeletePages: List<Int>,
    val code: String,
    val currentAccessCode: String?,
)
