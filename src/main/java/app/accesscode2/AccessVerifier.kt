package app.accesscode2

/**
 * Asks the cloud whether the access code that a lock holds for this app is still current.
 */
interface AccessVerifier {
    suspend fun verifyAccess(deviceId: String): Result<Boolean>
}
