package com.elnorel.elnorel.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.elnorel.elnorel.model.dto.PermanentToken
import com.google.firebase.messaging.FirebaseMessaging
import logging3.AppLogger
import kotlinx.coroutines.tasks.await

/**
 * Provides MobileDeviceInfo by gathering current device information.
 */
class MobileDeviceInfoProvider(private val context: Context) {

    /**
     * Gets the FCM token for push notifications.
     * Priority:
     * 1. Token passed explicitly
     * 2. Token from SharedPreferences
     * 3. Token from Firebase
     * 
     * @param fcmToken Optional FCM token to override default retrieval
     */
    private suspend fun getFcmToken(fcmToken: String?): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        // Priority 1: Use explicitly passed token
        if (fcmToken != null) {
            return fcmToken
        }

        // Priority 2: Try to get from SharedPreferences
        val storedToken = prefs.getString("register_token_on_server", null)
        // A stored token is returned without asking Firebase, so a newer Firebase token is not
        // used while one is stored.
        if (storedToken != null) {
            return storedToken
        }

        // Priority 3: Fetch from Firebase SDK as last resort
        return try {
            // await suspends until the Firebase task completes. Any failure is logged and returns
            // null, so device info is still built, only without a token.
            val firebaseToken = FirebaseMessaging.getInstance().token.await()
            AppLogger.coreLogger.logDebug(
                tag = "MobileDeviceInfoProvider",
                "Retrieved FCM token"
            )
            firebaseToken
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage(
                tag = "MobileDeviceInfoProvider",
                "Failed to get FCM token",
                e
            )
            null
        }
    }

    /**
     * Gathers all device information required by the API.
     * @param fcmToken The FCM token to use for push notifications
     * @return MobileDeviceInfo containing device details
     */
    suspend fun getMobileDeviceInfo(fcmToken: String? = null): PermanentToken.Request.MobileDeviceInfo {
        // Get the FCM token
        val token = getFcmToken(fcmToken)

        // No device id is sent
        val deviceId = null

        // Read from the installed package; the fixed string is used only if no version name is set.
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.62.0"

        // Get Android specific device information
        val osFamily = "android"

        // Get the language of the first locale in the configuration
        val languages = listOf(context.resources.configuration.locales.get(0).language)

        // languages always holds exactly one entry, the language of the first configured locale.
        return PermanentToken.Request.MobileDeviceInfo(
            token = token,
            deviceId = deviceId,
            appVersion = appVersion,
            OS = osFamily,
            languages = languages
        )
    }

    companion object
}
