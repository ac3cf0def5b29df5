package storage

/**
 * Persistent string and counter values by key, for the lock keys.
 */
interface KeyValueStorage {
    /**
     * Null when nothing is stored under key.
     */
    fun get(key: String): String?

    fun put(key: String, value: String)

    /**
     * 0 when nothing is stored under key.
     */
    fun getLong(key: String): Long

    fun putLong(key: String, value: Long)

    fun remove(key: String)
}
