package ble.operation

/** Tells the lock that the app has authenticated. */
interface AuthenticationOperation {
    suspend fun authenticate(): Result<Any?>
}
