package storage

/**
 * Sets the app as authenticated on a Unite lock.
 */
interface CacheFlusher {
    suspend fun authenticate(): Result<Any>
}
