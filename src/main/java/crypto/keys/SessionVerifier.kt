package crypto.keys

/**
 * Hands a certificate (hex text) to the lock to verify (the decompiled Java form took a
 * Continuation); the result is the lock's answer.
 */
interface SessionVerifier {
    suspend fun verify(value: String): Result<Any>
}
