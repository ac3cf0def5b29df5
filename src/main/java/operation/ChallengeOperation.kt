package operation

/** A lock channel's challenge exchange: the lock's challenge, the app's challenge and its response. */
interface ChallengeOperation {
    suspend fun runChallenge(): Result<Any?>

    suspend fun exchangeChallenge(challenge: String): Result<String>

    suspend fun exchangeResponse(response: String): Result<Unit>
}
