/*
 * Stores string preferences in EncryptedSharedPreferences, using an AES256-GCM master key and a
 * store that is created lazily on first use. If creation fails, the error is logged, a logout is
 * triggered and the encrypted store stays null. After that, clear and putString do nothing, and
 * getString can only fall back to the plain preferences. Reads also move any value still found in
 * the plain preferences into the encrypted store.
 */
package com.elnorel.elnorel.data.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.elnorel.elnorel.legacy.auth.logout.LogOutManagerImpl
import d7.PreferencesProvider
import u1.SecurePreferences
import logging.Logger
import java.security.KeyStoreException

class SecurePreferencesImpl(
    private val context: Context
) : SecurePreferences {
    private val plainPreferences: SharedPreferences =
        PreferencesProvider.getSharedPreferences(context)

    /**
     * Kotlin's lazy caches a null result as well, so a failed setup is not retried and logOut runs
     * at most once per instance.
     */
    private val encryptedPreferences: SharedPreferences? by lazy {
        try {
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

            EncryptedSharedPreferences.create(
                PREFS_NAME,
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: KeyStoreException) {
            Logger.getErrorLogger().log(TAG, "KeyStore not available", e)
            LogOutManagerImpl.logOut()
            null
        } catch (e: Exception) {
            Logger.getErrorLogger().log(TAG, "Failed to initialize EncryptedSharedPreferences", e)
            LogOutManagerImpl.logOut()
            null
        }
    }

    override fun clear() {
        // When the encrypted store is null, the safe calls make this a silent no-op.
        encryptedPreferences?.edit()?.clear()?.apply()
    }

    override fun putString(key: String, value: String) {
        encryptedPreferences?.edit()?.putString(key, value)?.apply()
    }

    override fun getString(key: String, defaultValue: String): String {

        // A value in the encrypted store always takes precedence over a leftover plain one.
        encryptedPreferences?.getString(key, null)?.let { encryptedValue ->
            return encryptedValue
        }

        // Migrate a value still kept in the plain preferences into the encrypted ones
        plainPreferences.getString(key, null)?.let { plainValue ->
            encryptedPreferences?.edit()?.putString(key, plainValue)?.apply()
            // The plain copy is removed only when the encrypted store exists. Otherwise the value
            // stays where it is and is read from the plain preferences on each call.
            if (encryptedPreferences != null) plainPreferences.edit().remove(key).apply()

            return plainValue
        }

        // The default is returned only when neither store holds the key.
        return defaultValue
    }

    companion object {
        private const val PREFS_NAME = "bmx_secure_prefs"
        private const val TAG = "SecurePreferencesImpl"
    }
}
