/*
 * Implements PrefsStore over EncryptedSharedPreferences, encrypting key names with AES256-SIV and
 * values with AES256-GCM under a master key from MasterKeys. The store opens once, during
 * construction. If that throws, the underlying preferences file is cleared and opening is tried
 * once more, so earlier values are lost and a second failure escapes the constructor.
 */
package app.secureprefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import prefs.PrefsStore

internal class EncryptedPrefsStore(
  context: Context
) : PrefsStore {

  private val prefs: SharedPreferences = try {
    // SIV is deterministic, so the same key name always encrypts to the same stored name, which
    // lets lookups by key work.
    EncryptedSharedPreferences.create(
      PREF_STORE,
      MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
      context,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
  } catch (e: Exception) {
    // opening failed: clear the stored preferences and create them again
    context.getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE).edit {
      clear()
    }

    EncryptedSharedPreferences.create(
      PREF_STORE,
      MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
      context,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
  }

  override fun putString(key: String, data: String) {
    // By default, edit applies the change asynchronously, but reads see it at once.
    prefs.edit {
      putString(key, data)
    }
  }

  override fun getString(key: String): String? {
    return prefs.getString(key, null)
  }

  override fun getLong(key: String, defaultValue: Long): Long {
    return prefs.getLong(key, defaultValue)
  }

  override fun remove(key: String) {
    prefs.edit {
      remove(key)
    }
  }

  override fun getLongOrZero(key: String): Long {
    return getLong(key, 0)
  }

  override fun putLong(key: String, value: Long) {
    prefs.edit {
      putLong(key, value)
    }
  }

  companion object {
    private const val PREF_STORE = "encrypted.shared.prefs"
  }
}
