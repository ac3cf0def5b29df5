/*
 * Groups CA certificates by subject name so that an issuer lookup scans only the CAs whose subject
 * equals the certificate's issuer name. A signature check then confirms the match. Equality and
 * hashing use that grouping.
 */
package app.trust

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CertificateIssuerIndex(
    vararg caCerts: X509Certificate,
) : IssuerLookup {

    /**
     * Duplicate CAs collapse within a set, and CAs that share a subject name stay together in
     * passing order.
     */
    private val issuersByName: Map<X500Principal, Set<X509Certificate>> =
        caCerts.groupBy { it.subjectX500Principal }.mapValues { (_, candidates) -> candidates.toSet() }

    // Returns the first CA with the certificate's issuer name whose public key verifies its signature.
    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        // An issuer name with no CA returns null without any verification.
        val candidates = issuersByName[cert.issuerX500Principal] ?: return null
        return candidates.firstOrNull { candidate ->
            try {
                cert.verify(candidate.publicKey)
                true
            } catch (e: Exception) {
                // Any verify failure, such as a key of the wrong type, moves on to the next
                // candidate.
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        other === this || (other is CertificateIssuerIndex && other.issuersByName == issuersByName)

    override fun hashCode(): Int = issuersByName.hashCode()
}
