package com.elnorel.elnorel.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's own settings, one entry per [Key], in a preferences file of their own (the default
 * shared preferences hold the older settings).
 */
class SharedPreferencesUtil(context: Context) {

    enum class Key {
        ANALYTICS_CONSENT,
        BLE_ENCRYPTED_CREDENTIAL_PAYLOAD,
        CONSENT_OPT_IN_REGIONS_OVERRIDE,
        CONSENT_OPT_OUT_REGIONS_OVERRIDE,
        CONSENT_REGION_OVERRIDE,
        ENVIRONMENT,
        KEY_LOGGED_IN,
        LAST_ACCEPTED_TOS_VERSION,
        LAST_ANIMATION_VERSION,
        LOCATION_PERMISSION_EDUCATION_CONFIRMED,
        MAINTENANCE_AI_ONBOARDING_ACTIVITY_SHOWN,
        MAINTENANCE_AI_ONBOARDING_STATE,
        PROFILE_PHOTO_BANNER_DISMISS_WITHOUT_ACTION_COUNT,
        PROFILE_PHOTO_BANNER_LAST_DISMISS_WITHOUT_ACTION_AT,
        REGION,
        SOLLAVIA_CREDENTIAL_ID,
        THERMOSTAT_AUTO_LAST_ADJUSTED_END,
        WEAR_OS_SETUP_DISMISSED,
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun contains(key: Key): Boolean = preferences.contains(key.name)

    fun getString(key: Key): String? = preferences.getString(key.name, null)

    fun getString(key: Key, default: String): String = preferences.getString(key.name, default) ?: default

    fun setString(key: Key, value: String?) = preferences.edit().putString(key.name, value).apply()

    fun getBoolean(key: Key, default: Boolean = false): Boolean = preferences.getBoolean(key.name, default)

    fun setBoolean(key: Key, value: Boolean) = preferences.edit().putBoolean(key.name, value).apply()

    fun getInt(key: Key, default: Int = 0): Int = preferences.getInt(key.name, default)

    fun setInt(key: Key, value: Int) = preferences.edit().putInt(key.name, value).apply()

    fun getLong(key: Key, default: Long = 0L): Long = preferences.getLong(key.name, default)

    fun setLong(key: Key, value: Long) = preferences.edit().putLong(key.name, value).apply()

    fun remove(key: Key) = preferences.edit().remove(key.name).apply()

    companion object {
        private const val FILE_NAME = "elnorel_settings"

        @JvmStatic
        fun getDefaultPreferences(context: Context): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
    }
}
