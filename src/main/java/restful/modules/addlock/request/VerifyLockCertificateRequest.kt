/*
 * Serializable body holding one lock certificate string under key lockcertificate.
 */
package restful.modules.addlock.request

import kotlinx.serialization.Serializable

@Serializable
data class VerifyLockCertificateRequest(val lockcertificate: String)
