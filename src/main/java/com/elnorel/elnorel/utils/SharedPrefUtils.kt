package com.elnorel.elnorel.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.elnorel.elnorel.ElnoRelApplication

/** The app's default shared preferences, read and written by key. */
object SharedPrefUtils {
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance())

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
}
