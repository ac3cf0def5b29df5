/*
 * Checks how AppAccountPreferences.getAccountType derives a type from the default shared
 * preferences. accountTypeWith resets the cache and clears the preferences. It then writes only
 * the given pairs and commits before reading, so each assertion sees just its own inputs. The
 * cache is reset again after each test.
 */
package com.elnorel.elnorel.feature.legacy.preferences

import android.app.Application
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppAccountPreferencesTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun accountTypeWith(vararg prefs: Pair<String, String>): AccountType {
        // Resetting first keeps an earlier call's cached type from being returned for new
        // preferences.
        AppAccountPreferences.resetCache()
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply {
            prefs.forEach { (key, value) -> putString(key, value) }
        }.commit()
        return AppAccountPreferences.getAccountType(context)
    }

    @After
    fun reset() = AppAccountPreferences.resetCache()

    @Test
    fun theStoredEnvironmentNamesTheAccountTypeAndAnUnknownOneFallsBackToProduction() {
        assertEquals(AccountType.SANDBOX, accountTypeWith("pref_environment" to "SANDBOX"))
        // A value that names no known type gives PROD, and so does having no stored value at all.
        assertEquals(AccountType.PROD, accountTypeWith("pref_environment" to "staging"))
        assertEquals(AccountType.PROD, accountTypeWith())
    }

    @Test
    fun aStoredEmailChoosesTheTypeByItsPath() {
        assertEquals(AccountType.TEST, accountTypeWith("pref_email" to "ann@example.com/test"))
        assertEquals(AccountType.SANDBOX, accountTypeWith("pref_email" to "ann@example.com/sandbox"))
        // Even with TEST stored as the environment, an empty email gives PROD.
        assertEquals(AccountType.PROD, accountTypeWith("pref_email" to "", "pref_environment" to "TEST"))
    }
}
