package storage

/**
 * A Unite lock's certificate, read from the lock.
 */
interface CacheSyncer {
    suspend fun fetchCertificate(): Result<Any>
}
