package app.partner

/**
 * The partner SDK's cloud: the site's time (epoch seconds), a lock's activation state (a
 * LockActivationState's value; null when the cloud gives none) and the signed-in user's email.
 */
internal interface CloudRepository {
    suspend fun getTimeOnSite(id: String): Result<Long>

    suspend fun getDeviceInfo(id: String): Result<Int?>

    suspend fun getMyInfo(): Result<String>
}
