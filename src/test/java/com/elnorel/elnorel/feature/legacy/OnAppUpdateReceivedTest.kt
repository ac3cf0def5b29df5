/*
 * Checks that the manifest's receiver for ACTION_MY_PACKAGE_REPLACED deletes the
 * "com.elnorel.NEW_CALL" notification channel. The test creates the channel, broadcasts the intent
 * to the application, runs the main looper so the broadcast is delivered, and expects the channel
 * gone.
 */
package com.elnorel.elnorel.feature.legacy

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnAppUpdateReceivedTest {

    /** The app's Koin, which its Application started, ends with the test. */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun theAppUpdateDropsTheOldCallChannelThroughTheManifestsReceiver() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Created first, so the null at the end can only come from the receiver deleting it.
        manager.createNotificationChannel(NotificationChannel("com.elnorel.NEW_CALL", "Calls", NotificationManager.IMPORTANCE_HIGH))

        context.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        // Robolectric delivers broadcasts on the main looper, so the receiver runs only once the
        // looper does.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(manager.getNotificationChannel("com.elnorel.NEW_CALL"))
    }
}
