package storage

/**
 * Verifies the partner certificate on a Unite lock.
 */
interface CacheEvictor {
    suspend fun verify(deviceId: String): Result<Any>
}
