/*
 * Drives the decline action of an IncomingCallNotification through the real service. The test
 * takes the PendingIntent's saved intent, checks that the package manager resolves it to a
 * service, builds that NotificationActionService with Robolectric and runs its onHandleIntent by
 * reflection. It then idles the main looper and checks the toast text, and checks that the
 * notification posted under the call's id is gone. StandInServer is started once for the class,
 * and Koin is stopped after each test.
 */
package com.elnorel.elnorel.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import backend.StandInServer
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.item.IncomingCallNotification
import com.elnorel.elnorel.model.dto.CallDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The call notification's decline button: its PendingIntent reaches the manifest's action
 * service, which ends the call, removes the call's notification and tells the user.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationActionServiceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Runs once before any test of the class, so every test shares this one server.
            StandInServer.start().pointAppHere()
        }
    }

    /**
     * Stops the global Koin context after each test; Koin refuses to start while a context is
     * already running, so each test needs a fresh one.
     */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun theDeclineButtonEndsTheCallAndRemovesItsNotification() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // The call and the placeholder notification posted next share id 7, so the empty list at
        // the end shows the decline cancels that id.
        val call = IncomingCallNotification(id = 7, context = app, callDetails = CallDetails(guid = "call-1", sourceId = 3), message = null, unitId = null)
        notifications.notify(7, Notification())

        // shadowOf reads back the Intent the PendingIntent was created with, without sending it.
        val intent = shadowOf(call.declineCallIntent()).savedIntent
        // A non-null result means the manifest declares a service matching this intent.
        assertNotNull(app.packageManager.resolveService(intent, 0))
        val service = Robolectric.buildService(NotificationActionService::class.java, intent).create().get()
        // What the IntentService's worker thread runs for the intent; the toast then shows on the main thread.
        NotificationActionService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.notification_action_service_call_declined), ShadowToast.getTextOfLatestToast())
        // Empty means the notification under id 7 was cancelled, not only that the call was ended.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
