package storage

/**
 * Persistent long values by key.
 */
interface LongStorage {
    fun getLong(key: String, defaultValue: Long): Long

    fun putLong(key: String, value: Long)
}
