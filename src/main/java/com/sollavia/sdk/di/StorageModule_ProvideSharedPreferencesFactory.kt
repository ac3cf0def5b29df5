/*
 * Dagger factory for encrypted SharedPreferences: it builds an AES256-GCM master key from the
 * context, then opens the named preferences file with its keys and values encrypted under that
 * key.
 */
package com.sollavia.sdk.di

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import javax.inject.Provider
import dagger.internal.Factory
import dagger.internal.Preconditions

internal class StorageModule_ProvideSharedPreferencesFactory(
    val storageModule: StorageModule,
    val contextProvider: Provider<Context>,
) : Factory<SharedPreferences> {
  public override fun `get`(): SharedPreferences {
    val context = contextProvider.get()
    // The master key lives in the Android Keystore, so every call builds a reference to the same
    // key and the file stays readable across calls.
    val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    // Encrypted preferences file backed by the master key
    val sharedPreferences = EncryptedSharedPreferences.create(context, "dk_sdk_4_encrypt", masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    return Preconditions.checkNotNullFromProvides(sharedPreferences)
  }
}
