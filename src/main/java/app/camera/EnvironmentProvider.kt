/*
 * Stores the selected environment as a string under SharedPreferencesUtil.Key.ENVIRONMENT and
 * turns it back into an AccountType through parseOrDefault, using PROD when nothing is stored.
 * setEnvironment writes env.name, the form that getEnvironment reads back.
 */
package app.camera

import android.content.Context
import android.preference.PreferenceManager
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.utils.SharedPreferencesUtil

/**
 * Persists and reads the current environment.
 * Backed by [SharedPreferencesUtil].
 */
class EnvironmentProvider(private val sharedPreferencesUtil: SharedPreferencesUtil) {
    companion object {
        /** Copies the environment stored in the default shared preferences into [SharedPreferencesUtil]. */
        @JvmStatic
        fun migrateLegacyPreference(context: Context, sharedPreferencesUtil: SharedPreferencesUtil) {
            val legacyKey = "pref_environment"
            // The write below is unconditional, so calling this after setEnvironment replaces that
            // choice with the legacy value, or with PROD when the legacy key is absent.
            val legacyValue = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(legacyKey, "PROD") ?: "PROD"
            sharedPreferencesUtil.setString(SharedPreferencesUtil.Key.ENVIRONMENT, legacyValue)
        }
    }

    fun getEnvironment(): AccountType =
        AccountType.parseOrDefault(
            sharedPreferencesUtil.getString(SharedPreferencesUtil.Key.ENVIRONMENT, "PROD") ?: "PROD",
        )

    fun setEnvironment(env: AccountType) {
        sharedPreferencesUtil.setString(SharedPreferencesUtil.Key.ENVIRONMENT, env.name)
    }
}
