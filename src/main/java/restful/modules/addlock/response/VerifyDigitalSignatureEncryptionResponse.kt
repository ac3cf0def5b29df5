/*
 * Wraps a single Boolean, verified, as the whole serializable response body.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class VerifyDigitalSignatureEncryptionResponse (
    val verified:Boolean,
)
