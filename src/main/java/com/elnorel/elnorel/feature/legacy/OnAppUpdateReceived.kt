/*
 * Reacts to this app's own package being replaced. It clears cached call history, flags new
 * features for display and deletes one notification channel. It then fetches the current FCM
 * token, stores it in default preferences and registers it from a background thread.
 */
package com.elnorel.elnorel.feature.legacy

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import app.cache2.CacheManager
import app.support.Logger2
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.core.notification.BmxFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.concurrent.thread

/** This is to make sure you always have a device registered */
class OnAppUpdateReceived : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action is logged as an error and ignored, so none of the steps below run.
        if (Intent.ACTION_MY_PACKAGE_REPLACED != intent?.action) {
            Logger2.error("OnAppUpdateReceived/onReceive", "Wrong action: " + intent?.action)

            return
        }

        Logger2.info("OnAppUpdateReceived/onReceive",
            "App updated to 1914136292")

        // Falls back to the application instance's context if the broadcast gave none; if both are
        // null, it logs and stops.
        val applicationContext = context
            ?: ElnoRelApplication.getInstance().applicationContext
            ?: run {
                Logger2.info("OnAppUpdateReceived", "Context is null")
                return
            }

        CacheManager.clearCallHistory()

        val instance = PreferenceManager.getDefaultSharedPreferences(applicationContext.applicationContext)
        instance.edit().putBoolean("show_new_features", true).apply()

        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.deleteNotificationChannel("com.elnorel.NEW_CALL")

        // The token arrives asynchronously. A failed task or null result is only logged, and
        // nothing is stored or registered.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful || it.result == null) {
                Logger2.warn("OnAppUpdateReceived/onReceive",
                    "FCM getInstanceId failed", it.exception)

                return@addOnCompleteListener
            }

            val newToken = it.result ?: return@addOnCompleteListener
            Logger2.info("OnAppUpdateReceived/onReceive", "FCM newToken")

            thread {
                // commit() blocks until the write finishes, so it runs off the main thread and the
                // token is saved before registration starts.
                instance.edit()
                    .putString("register_token_on_server", newToken)
                    .commit()

                BmxFirebaseMessagingService.registerToken(applicationContext, newToken)
            }
        }
    }
}
