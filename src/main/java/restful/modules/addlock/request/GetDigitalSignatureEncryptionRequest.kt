/*
 * Serializable request body carrying one challenge string under JSON key "randomchallenge".
 */
package restful.modules.addlock.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetDigitalSignatureEncryptionRequest(@SerialName("randomchallenge") val randomchallenge: String)
