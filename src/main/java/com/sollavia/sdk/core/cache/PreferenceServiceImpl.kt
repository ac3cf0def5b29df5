/*
 * Stores SDK state in one SharedPreferences instance, each value under a fixed key from the
 * companion object. Getters fall back to defaults when a key is absent. Setters write with
 * apply(), so the write to disk happens in the background while reads from the same instance see
 * the new value at once. The database key is created on its first read and then persisted.
 * migrateLegacyPreferences copies values in from a separate preferences file.
 */
package com.sollavia.sdk.core.cache

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom

class PreferenceServiceImpl(
    private val sharedPreferences: SharedPreferences,
) : PreferenceService {
    override fun isBlockAccess(): Boolean {
        return sharedPreferences.getBoolean(BLOCK_ACCESS_KEY, false)
    }

    /**
     * Zero is also the value getInternalTime returns when nothing has been stored.
     */
    override fun resetInternalTime() {
        setInternalTime(0L)
    }

    override fun isSuccessfullyStarted(): Boolean {
        return sharedPreferences.getBoolean(IS_SUCCESSFULLY_STARTED, false)
    }

    /**
     * Returns the stored key. A missing or blank value causes a fresh key to be generated and
     * saved, so later calls return that same string.
     */
    override fun getDatabaseSecureKey(): String {
        return sharedPreferences.getString(DATABASE_SECURE_KEY, null)?.takeIf { it.isNotBlank() }
            ?: generateSecureKey().also {
                sharedPreferences.edit().putString(DATABASE_SECURE_KEY, it).apply()
            }
    }

    override fun setSuccessfullyStarted(successfullyStarted: Boolean) {
        sharedPreferences.edit().putBoolean(IS_SUCCESSFULLY_STARTED, successfullyStarted).apply()
    }

    override fun getEvoloSmartProjectId(): Long? {
        // Zero is the default for a missing key, so a stored project id of 0 also reads back as
        // null.
        val projectId = sharedPreferences.getLong(EVOLO_SMART_PROJECT_ID, 0L)
        return if (projectId == 0L) null else projectId
    }

    override fun getInternalTime(): Long {
        return sharedPreferences.getLong(INTERNAL_TIME, 0L)
    }

    override fun setBlockAccess(blockAccess: Boolean) {
        sharedPreferences.edit().putBoolean(BLOCK_ACCESS_KEY, blockAccess).apply()
    }

    override fun setEvoloSmartProjectId(projectId: Long) {
        sharedPreferences.edit().putLong(EVOLO_SMART_PROJECT_ID, projectId).apply()
    }

    override fun migrateLegacyPreferences(context: Context) {
        val oldPreferences = context.getSharedPreferences("dk_sdk_4", Context.MODE_PRIVATE)

        // Each entry is copied into the new preferences under the same key and then removed from
        // the old file, so a later run moves only entries still left there.
        if (oldPreferences.all.isNotEmpty()) {
            oldPreferences.all.forEach { (key, value) ->
                when (value) {
                    is Int -> {
                        sharedPreferences.edit().putInt(key, (value as Int)).apply()
                        oldPreferences.edit().remove(key).apply()
                    }
                    is Boolean -> {
                        sharedPreferences.edit().putBoolean(key, value).apply()
                        oldPreferences.edit().remove(key).apply()
                    }
                    is Long -> {
                        sharedPreferences.edit().putLong(key, (value as Long)).apply()
                        oldPreferences.edit().remove(key).apply()
                    }
                    is Float -> {
                        sharedPreferences.edit().putFloat(key, value).apply()
                        oldPreferences.edit().remove(key).apply()
                    }
                    is Set<*> -> {
                        sharedPreferences.edit().putStringSet(key, value.filterIsInstance<String>().toSet()).apply()
                        oldPreferences.edit().remove(key).apply()
                    }
                    else -> {
                        sharedPreferences.edit().putString(key, value as String).apply()
                        oldPreferences.edit().remove(key).apply()
                    }
                }
            }
        }
    }

    override fun setInternalTime(time: Long) {
        sharedPreferences.edit().putLong(INTERNAL_TIME, time).apply()
    }

    private fun generateSecureKey(): String {
        val random = SecureRandom()
        // 16 random bytes encode to 24 Base64 characters, two of which are '=' padding.
        val keyBytes = ByteArray(16)
        random.nextBytes(keyBytes)
        return Base64.encodeToString(keyBytes, Base64.DEFAULT)
    }

    companion object {
        private const val BLOCK_ACCESS_KEY = "BLOCK_ACCESS_KEY"
        private const val INTERNAL_TIME = "INTERNAL_TIME"
        private const val DATABASE_SECURE_KEY = "DATABASE_SECURE_KEY"
        private const val IS_SUCCESSFULLY_STARTED = "IS_SUCCESSFULLY_STARTED"
        private const val EVOLO_SMART_PROJECT_ID = "EVOLO_SMART_PROJECT_ID"
    }
}
