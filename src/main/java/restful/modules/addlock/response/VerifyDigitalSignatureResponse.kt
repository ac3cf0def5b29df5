/*
 * Carries only a serializable verified flag; no other fields are encoded.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class VerifyDigitalSignatureResponse (
    val verified:Boolean,
)
