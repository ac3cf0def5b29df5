package com.elnorel.elnorel.utils

/** The default shared preferences under the names that the screens call ([SharedPrefUtils]). */
object AppPreferences {
    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = SharedPrefUtils.getBoolean(key, default)

    object Prefs {
        @JvmStatic
        fun getBoolean(key: String, default: Boolean): Boolean = SharedPrefUtils.getBoolean(key, default)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) = SharedPrefUtils.putBoolean(key, value)

        @JvmStatic
        fun putString(key: String, value: String?) = SharedPrefUtils.putString(key, value)
    }
}

/** [AppPreferences.Prefs] under the name that the beacon screen imports. */
typealias Prefs = AppPreferences.Prefs
