package crypto.keys

/**
 * The challenge exchange with a lock (the decompiled Java form took a Continuation): exchangeChallenge
 * has the lock sign a challenge and gives its signature, exchangeSignature has the lock check an
 * answer, and clear asks the lock for a random challenge.
 */
interface SecureStorage<T> {
    suspend fun exchangeChallenge(challenge: T): Result<T>

    suspend fun exchangeSignature(signature: T): Result<Unit>

    suspend fun clear(): Result<T>
}
