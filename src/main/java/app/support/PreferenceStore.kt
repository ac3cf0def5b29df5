/*
 * Reads and writes booleans and strings in the default SharedPreferences of the application
 * instance, created lazily on first use. One shared editor is reused by every write, and each put
 * is followed by a synchronous commit.
 */
package app.support

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.elnorel.elnorel.ElnoRelApplication

object PreferenceStore {

    private val preferences: SharedPreferences? by lazy { createPreferences() }
    private val editor: SharedPreferences.Editor? by lazy { createEditor() }

    private fun createEditor(): SharedPreferences.Editor? {
        return preferences?.let { it.edit() }
    }

    private fun createPreferences(): SharedPreferences? {
        return PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance())
    }

    fun getFlag(keyFlag: String, default: Boolean): Boolean {
        // The caller's default is returned both for a missing key and when preferences is null.
        return preferences?.getBoolean(keyFlag, default) ?: default
    }

    fun getString(key: String, defaultValue: String): String? {
        // May return null when preferences is null.
        return preferences?.getString(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        editor?.putString(key, value)
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        editor?.commit()
    }

    fun putFlag(key: String, flag: Boolean) {
        editor?.putBoolean(key, flag)
        editor?.commit()
    }

}
