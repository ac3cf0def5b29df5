package operation

/** A lock channel's authentication steps: the authenticated state and the device certificate. */
interface AuthenticationOperation {
    suspend fun checkAuthenState(): Result<Any?>

    suspend fun fetchCertificate(): Result<Any?>
}
