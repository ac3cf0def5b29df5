package ble.operation

/** The challenge exchange with a lock: its challenge, the app's challenge, and the app's response. */
interface ChallengeOperation {
    suspend fun requestChallenge(): Result<Any?>

    suspend fun sendChallenge(value: String): Result<String>

    suspend fun sendResponse(value: String): Result<Unit>
}
