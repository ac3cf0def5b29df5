package operations

/** A lock that asks for its challenge. */
interface ChallengeOperation {
    suspend fun requestChallenge(): Result<Any?>
}
