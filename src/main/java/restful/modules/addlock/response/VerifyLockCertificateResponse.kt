/*
 * Serializes to one Boolean, verified, keyed by its property name.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class VerifyLockCertificateResponse(
    val verified: Boolean,
)
