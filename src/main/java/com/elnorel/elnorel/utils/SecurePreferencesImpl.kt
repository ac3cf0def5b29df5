/*
 * Stores string values in an encrypted SharedPreferences file and moves older values out of the
 * default plain preferences the first time they are read. The encrypted store opens lazily on
 * first use. If the key store or the library fails, the error is logged, a logout starts in the
 * background and the store stays null for this instance. With a null store, writes, removes and
 * clears do nothing, while getString still falls back to the plain preferences and then to the
 * caller's default.
 */
package com.elnorel.elnorel.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import com.elnorel.elnorel.utils.SharedPreferencesUtil

import logging3.AppLogger

import app.support.KeyValueStore

import java.security.KeyStoreException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Encrypted preferences implementation using Jetpack Security library.
 */
class SecurePreferencesImpl(private val context: Context) : KeyValueStore, KoinComponent {

    private val logOutManager: LogOutManager by inject()
    // Initialize encrypted preferences
    private val securePreferences: SharedPreferences? by lazy {
        // Runs once on first access; lazy caches a null result too, so a failure is not retried
        // later.
        try {
            // Gets the AES-256-GCM master key from the Android Keystore, creating it on first use.
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

            EncryptedSharedPreferences.create(
                "bmx_secure_prefs",
                masterKey,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: KeyStoreException) {
            AppLogger.getCoreLogger().logErrorMessage("SecurePreferencesImpl", "KeyStore not available", e)
            logUserOut()
            null
        } catch (e: Exception) {
            AppLogger.getCoreLogger().logErrorMessage("SecurePreferencesImpl", "Failed to initialize EncryptedSharedPreferences", e)
            logUserOut()
            null
        }
    }

    // Fallback to regular SharedPreferences for migration
    private val plainPreferences: SharedPreferences =
        SharedPreferencesUtil.getDefaultPreferences(context)

    override fun clear() {
        // Only the encrypted file is cleared; values still in the plain preferences remain and a
        // later getString will migrate them back.
        securePreferences?.edit()?.clear()?.apply()
    }

    override fun remove(key: String) {
        securePreferences?.edit()?.remove(key)?.apply()
    }

    override fun putString(key: String, value: String) {
        securePreferences?.edit()?.putString(key, value)?.apply()
    }

    override fun getString(key: String, default: String?): String? {
        // Try encrypted storage first
        securePreferences?.getString(key, null)?.let { return it }

        // Migration: if found in plain prefs, move to encrypted and remove from plain
        plainPreferences.getString(key, null)?.let { value ->
            // Save to encrypted storage
            securePreferences?.edit()?.putString(key, value)?.apply()
            // Remove from plain storage
            if (securePreferences != null) plainPreferences.edit().remove(key).apply()
            // Example: for a key found only in the plain preferences, the first call copies it to
            // the encrypted file, deletes the plain copy and returns it, and the next call reads
            // it from the encrypted file. When the encrypted store is null, the plain copy is kept
            // and returned every time.
            return value
        }

        return default
    }

    private fun logUserOut() {
        // Launched on IO so that the failing lazy initializer can return null without waiting for
        // the logout to finish.
        CoroutineScope(Dispatchers.IO).launch {
            logOutManager.startLogOutProcess()
        }
    }
}
