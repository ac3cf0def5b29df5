package authentication

/**
 * The cloud's half of the mutual authentication with a lock: it gives a random challenge for the
 * lock, answers the lock's challenge with a signature of type T, and checks the lock's answer.
 */
interface DeviceMutualAuthenticator<T> {
    suspend fun getRandomChallenge(deviceId: String): Result<String>

    suspend fun performDeviceChallenge(deviceId: String, challenge: String): Result<T>

    suspend fun verifyRandomChallengeAnswer(deviceId: String, digitalSignature: String): Result<Unit>
}
