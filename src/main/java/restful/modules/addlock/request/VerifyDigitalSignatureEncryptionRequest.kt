/*
 * Serializable body pairing a digital signature with a random challenge, written as JSON keys
 * "digitalsignature" and "randomchallenge".
 */
package restful.modules.addlock.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyDigitalSignatureEncryptionRequest(
    @SerialName("digitalsignature") val digitalsignature: String, @SerialName("randomchallenge") val randomchallenge: String,
)
