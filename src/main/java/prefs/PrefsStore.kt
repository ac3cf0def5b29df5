package prefs

import storage.KeyValueStorage

/**
 * An encrypted key-value store (EncryptedPrefsStore). It is the lock keys' KeyValueStorage under
 * other names: get/put are getString/putString, and getLong(key) is getLongOrZero.
 */
interface PrefsStore : KeyValueStorage {
    fun putString(key: String, data: String)

    fun getString(key: String): String?

    fun getLong(key: String, defaultValue: Long): Long

    fun getLongOrZero(key: String): Long

    override fun get(key: String): String? = getString(key)

    override fun put(key: String, value: String) = putString(key, value)

    override fun getLong(key: String): Long = getLongOrZero(key)
}
