package com.elnorel.elnorel.legacy.preferences

import android.app.Application
import android.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountTypePreferencesTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun storeEnvironment(name: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
            .putString("pref_environment", name).commit()
    }

    @After
    fun reset() = AccountTypePreferences.clearCache()

    @Test
    fun theStoredEnvironmentIsReadOnceUntilClearedAndACustomOneIsProduction() {
        AccountTypePreferences.clearCache()
        storeEnvironment("SANDBOX")
        assertEquals(AccountType.SANDBOX, AccountTypePreferences.getAccountType(context))
        storeEnvironment("TEST")
        assertEquals(AccountType.SANDBOX, AccountTypePreferences.getAccountType(context))
        AccountTypePreferences.clear()
        assertEquals(AccountType.TEST, AccountTypePreferences.getAccountType(context))
        storeEnvironment("CUSTOM")
        AccountTypePreferences.clear()
        assertEquals(AccountType.PROD, AccountTypePreferences.getAccountType(context))
    }
}
