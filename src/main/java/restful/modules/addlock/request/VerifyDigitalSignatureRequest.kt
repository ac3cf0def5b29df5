/*
 * Serializable body carrying only the signature string, under JSON key "digitalsignature".
 */
package restful.modules.addlock.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyDigitalSignatureRequest(@SerialName("digitalsignature") val digitalSignature: String)
