/*
 * Logs the user out in one coroutine on the main dispatcher. It first calls the messaging service
 * to remove the push token from the server. It then wipes session objects, preferences and caches.
 * Finally it resets Retrofit, removes dynamic shortcuts and restarts TabActivity in a fresh task.
 * The only state kept here is one lazily created HomePageListUtil, which every logout reuses.
 * startLogOutProcess is the single public entry point and takes the application context itself.
 */
package com.elnorel.elnorel.legacy.auth.logout

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.preference.PreferenceManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.core.notification.BmxFirebaseMessagingService
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences
import com.elnorel.elnorel.utils.personalization.HomePageListUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.cache2.CacheManager

object LogOutManagerImpl {
    private val homePageListUtilLazy = lazy { HomePageListUtil() }

    private fun clearRetrofitAndShortcuts(context: Context) {
        RetrofitSingleton.clearRetrofit()

        // Dynamic shortcuts exist only from API 25 (N_MR1), so older devices skip the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context.getSystemService(ShortcutManager::class.java)?.removeAllDynamicShortcuts()
        }

        // Navigation comes last, after the session and network clients are cleared, so the
        // restarted TabActivity begins from empty state.
        navigateToTabActivity(context)
    }

    private fun clearUserSession(context: Context) {
        AccountTypePreferences.clear()
        User.cancelUserSync()
        User.setUser(null)
        User.setSelectedUnit(null)

        clearStoredPreferences(context)

        ElnoRelApplication.clearAppState()
    }

    private fun clearStoredPreferences(context: Context) {
        //Clear HomePageList
        getHomePageListUtil().apply {
            clearAll()
        }

        //Clear stashed values
        context.getSharedPreferences("stashedFeatureKey", Context.MODE_PRIVATE).edit().clear().commit()

        // Clear feedback
        CacheManager.clearAllPreferences()

        // The whole default preferences file is cleared first and "loggedin" is then written back
        // as false, so after logout the key is present with false rather than absent.
        PreferenceManager.getDefaultSharedPreferences(context).also {
            it.edit().clear().also { editor ->
                editor.commit()
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).also {
            it.edit().also { editor ->
                editor.putBoolean("loggedin", false)
                editor.commit()
            }
        }
        // Clear error tracker preferences
        context.getSharedPreferences("ErrorTrackerPrefs", Context.MODE_PRIVATE).also {
            it.edit().also { editor ->
                editor.clear()
                editor.commit()
            }
        }
    }

    private fun getHomePageListUtil() = homePageListUtilLazy.value

    private fun navigateToTabActivity(context: Context) {
        // If getInstance returns null, nothing is started and the user stays on the current
        // screen.
        TabActivity.getInstance()?.also { tabActivity ->
            // Start TabActivity cleared and finish current activity
            tabActivity.runOnUiThread {
                startTabActivityCleared(context, tabActivity)
            }
        }
    }

    private fun startTabActivityCleared(context: Context, tabActivity: TabActivity) {
        tabActivity.startActivity(Intent(context, TabActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK empties the existing task, so the new TabActivity becomes
            // its only activity.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })

        tabActivity.finish()
    }

    fun startLogOutProcess() {
        val appContext = ElnoRelApplication.getInstance().applicationContext

        // A new scope is made for each call and nothing holds or cancels it, so repeated calls
        // each run the full sequence.
        CoroutineScope(Dispatchers.Main).launch {
            BmxFirebaseMessagingService.removeTokenFromServerAsync(appContext)

            clearUserSession(appContext)

            AccountTypePreferences.clearCache()

            // Clear retrofit and shortcuts
            clearRetrofitAndShortcuts(appContext)
        }
    }
}
