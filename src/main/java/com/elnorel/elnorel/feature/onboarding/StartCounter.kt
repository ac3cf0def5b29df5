/*
 * Keeps a running count of app starts in which no onboarding step handled the launch, stored in
 * the default shared preferences. OnboardingStep increments it after a full unhandled pass and
 * resets it when any step handles the launch.
 */
package com.elnorel.elnorel.feature.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

internal class StartCounter {

    companion object {
        private const val START_COUNT_KEY = "app_started_without_extra_screens"
    }

    private fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun incrementStartCount(context: Context) {
        val prefs = getPreferences(context)
        // A missing key reads as 0, so the first unhandled start stores 1, and apply writes it
        // asynchronously.
        val count = prefs.getInt(START_COUNT_KEY, 0) + 1
        prefs.edit().putInt(START_COUNT_KEY, count).apply()
    }

    fun resetStartCount(context: Context) {
        // Writes 0 rather than removing the key, so readers see the same value as for a missing
        // key.
        getPreferences(context).edit().putInt(START_COUNT_KEY, 0).apply()
    }
}
