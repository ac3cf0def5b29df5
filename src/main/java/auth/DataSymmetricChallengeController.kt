package auth

/** The symmetric challenge exchange with a lock: a random challenge, its answer, and the lock's proof. */
interface DataSymmetricChallengeController {
    suspend fun getRandomChallenge(): Result<String>

    suspend fun verifyChallengeAnswer(answer: String?): Result<Unit>

    suspend fun solveChallenge(challenge: String?): Result<Unit>
}
