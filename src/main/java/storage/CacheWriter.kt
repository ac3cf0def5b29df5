package storage

/**
 * A Unite lock's data symmetric key: set up for a device, derived, and its current state.
 */
interface CacheWriter {
    suspend fun currentState(): Result<Any>

    suspend fun initialize(deviceId: String): Result<Any>

    suspend fun deriveKey(deviceId: String): Result<Any>
}
