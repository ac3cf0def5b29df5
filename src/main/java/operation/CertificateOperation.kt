package operation

/** A lock channel that reads the lock's device certificates. */
interface CertificateOperation {
    suspend fun getCertificate(): Result<Any?>
}
