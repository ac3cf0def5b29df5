/*
 * Re-registers the Firebase messaging token when the device locale tag differs from the one stored
 * under "locale_tag". publishLocaleTag compares the tags and requests the token asynchronously. On
 * success, the token is passed to startThread, where it is registered with the app's messaging
 * service. A failed token request is logged as a warning.
 */
package app.support

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.core.notification.BmxFirebaseMessagingService
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import thread.startThread

object LocaleTagPublisher {
    fun publish() {
        publishLocaleTag()
    }

    fun publishLocaleTag(
        sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication.getInstance().applicationContext)
    ) {
        val lastLocaleTag = sp.getString("locale_tag", null)

        // A stored tag equal to the current one means this locale was already published. A missing
        // tag always leads on to publishing.
        if (
            lastLocaleTag != null &&
            lastLocaleTag == Locale.getDefault().toLanguageTag()
        ) return

        Logger2.info("LocaleUtil", "Post a new locale tag ${Locale.getDefault().toLanguageTag()}")

        FirebaseMessaging
            .getInstance()
            .token
            .addOnCompleteListener { task ->
                handleTokenTask(task)
            }
    }

    private fun handleTokenTask(task: Task<String>) {
        // A successful task with a null token does nothing and logs nothing. Only a failed task
        // logs, with its exception.
        if (task.isSuccessful && task.result != null) {
            val token = task.result ?: return
            // Registration is handed to startThread instead of running inside the completion
            // listener.
            startThread {
                syncTokenToService(token)
            }
        } else {
            Logger2.warn("LocaleUtil", "FCM getInstanceId failed", task.exception)
        }
    }

    private fun syncTokenToService(token: String) {
        BmxFirebaseMessagingService.registerToken(
            ElnoRelApplication.getInstance().applicationContext,
            token
        )
    }
}
