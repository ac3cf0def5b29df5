/*
 * Reports to analytics, once per app, whether each of three other apps is installed. Each public
 * track call passes a fixed preference key, package name and enum value to trackInstallOnce. That
 * method asks the package manager, logs the result, sends it to analytics, and then stores the key
 * as true so later calls do nothing. The flag lives in the given SharedPreferences, so the check
 * runs only once per key until those preferences are cleared.
 */
package app.support

import analytics.AppInstalledAnalytics
import android.content.SharedPreferences
import android.content.pm.PackageManager
import app.di2.ServiceLocator
import com.elnorel.elnorel.model.domain.ExternalApp
import logging3.AppLogger

class ExternalAppInstallTracker(
    private val sharedPreferences: SharedPreferences,
    private val packageManager: PackageManager
) {
    /**
     * Resolved from the service locator on every access rather than kept, so the lookup happens
     * only when a result is sent.
     */
    private val analytics: AppInstalledAnalytics
        get() = ServiceLocator.resolveByClass(AppInstalledAnalytics::class.java)

    private fun trackInstallOnce(
        prefKey: String,
        packageName: String,
        app: ExternalApp
    ) {
        // A key that is already true means the result was sent earlier. The flag is set whether
        // the app was found or not, so an app installed later is never reported.
        if (!sharedPreferences.getBoolean(prefKey, false)) {
            val installed = isAppInstalled(packageName, packageManager)
            AppLogger.getCoreLogger().logDebug(
                "OtherAppManager",
                "$prefKey. $packageName. Installed: $installed"
            )

            analytics.logAppInstalled(app, installed)

            // Save flag to avoid duplicate checks
            sharedPreferences.edit().putBoolean(prefKey, true).apply()
        }
    }

    fun trackWearOs() {
        trackInstallOnce(
            prefKey = "app_wear_os",
            packageName = "com.google.android.wearable.app",
            app = ExternalApp.WEAR_OS
        )
    }

    fun trackIfttt() {
        trackInstallOnce(
            prefKey = "app_ifttt",
            packageName = "com.ifttt.ifttt",
            app = ExternalApp.IFTTT
        )
    }

    fun trackGalaxyWearable() {
        trackInstallOnce(
            prefKey = "app_galaxy_wearable",
            packageName = "com.samsung.android.app.watchmanager",
            app = ExternalApp.GALAXY_WEARABLE
        )
    }

    /**
     * Any package info returned counts as installed. Only NameNotFoundException maps to false;
     * other exceptions propagate.
     */
    private fun isAppInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
