package ble.operation

/** Requests the lock's device certificates. */
interface CertificateOperation {
    suspend fun requestCertificate(): Result<Any?>
}
