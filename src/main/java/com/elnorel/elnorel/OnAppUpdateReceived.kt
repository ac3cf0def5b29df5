/*
 * Handles the package-replaced broadcast by resetting state left over from the previous install.
 * Any other action is logged and ignored. When no context is delivered it falls back to
 * SipManager's app context and stops if that is null too. It notifies RecentActivityStore, deletes
 * UpdateActivity data, removes an older notification channel, and requests the FCM instance ID,
 * which TokenCompleteListener saves and registers. For a logged-in user it also sets three
 * preference flags.
 */
package com.elnorel.elnorel

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.recent.RecentActivityStore
import com.elnorel.elnorel.sip.SipManager
import com.google.firebase.iid.FirebaseInstanceId

class OnAppUpdateReceived : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED != intent?.action) {
            Logger.error("OnAppUpdateReceived/onReceive", "Wrong action: ${intent?.action}")
            return
        }
        Logger.info("OnAppUpdateReceived/onReceive", "App updated to 1914134012")
        val applicationContext = context ?: SipManager.getAppContext()
        if (applicationContext != null) {
            RecentActivityStore.onAppUpdated()
            val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext.applicationContext)
            UpdateActivity.delete(applicationContext)

            // Delete the old channel when updating
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android O, so the channel is deleted only
                // behind this version check.
                val mgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mgr.deleteNotificationChannel("com.elnorel.NEW_CALL")
            }

            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenCompleteListener(pref, applicationContext))

            // The flags are written only while User.user is non-null, and apply() saves them
            // asynchronously.
            if (User.user != null) {
                pref.edit()
                        .putBoolean("push_remote_config_to_fetch", true)
                        .putBoolean("update_do_not_show_again", false)
                        .putBoolean("show_new_features", true)
                        .apply()
            }
        } else {
            Logger.info("OnAppUpdateReceived", "Context is null")
        }
    }
}
