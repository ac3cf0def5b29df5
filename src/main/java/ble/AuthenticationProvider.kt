package ble

/** A lock channel that tells whether the lock holds the app as authenticated. */
interface AuthenticationProvider {
    suspend fun getAuthenState(): Result<Any?>
}
