package auth

/** Tells the lock that the app is authenticated. */
interface AuthenStateController {
    suspend fun setAsAuthenticated(): Result<Unit>
}
