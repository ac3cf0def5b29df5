package signing

/**
 * Signs the documents of a secure channel with a lock (key and salt) through the cloud, and checks
 * the lock's signature of its own document.
 */
interface DkDataDocumentSigner {
    suspend fun sign(document: String, deviceId: String): Result<String>

    suspend fun verify(signature: String, document: String, deviceId: String): Result<Unit>
}
