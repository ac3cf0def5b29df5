package provider

/**
 * Gives the certificate that a lock sent, in base64.
 */
interface CertificateProvider {
    fun getCertificate(): String
}
