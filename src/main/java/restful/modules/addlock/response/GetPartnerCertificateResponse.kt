/*
 * Serializable wrapper holding a single non-null certificate string for kotlinx.serialization
 * decoding.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class GetPartnerCertificateResponse (
    val certificate: String,
)
