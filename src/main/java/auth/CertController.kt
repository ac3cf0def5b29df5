package auth

/** Reads the lock's device certificate. */
interface CertController {
    suspend fun readCert(): Result<String>
}
