/*
 * Serializable request body with one string, sent under JSON key "code".
 */
package restful.modules.addlock.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncBleAccessCodeListRequest(
    @SerialName("code") val code: String,
)
