package operations

/** A lock that is sent the app's challenge and its response (each a nonce string). */
interface ResponseOperation {
    suspend fun sendChallenge(response: Any?): Any?

    suspend fun sendResponse(response: Any?): Any?
}
