package operation

/** A lock channel's key exchange: the lock's challenge, and the app's challenge and response to it. */
interface KeyExchangeOperation {
    suspend fun fetchSymmetricKey(): Result<Any?>
    suspend fun requestChallengeAny(input: Any?): Result<Any?>
    suspend fun requestResponseAny(input: Any?): Result<Any?>
}
