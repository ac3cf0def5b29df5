/*
 * Each test writes the signed-in flag to the default preferences, creates the messaging service
 * through Robolectric and feeds it a RemoteMessage. It then reads what the shadow notification
 * manager holds. A server is started once for the class. Koin is stopped after each test, because
 * its global context would otherwise carry over into the next one.
 */
package com.elnorel.elnorel.core.notification

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import org.robolectric.RuntimeEnvironment
import app.auth.config.SharedPreferencesUtil2
import backend.StandInServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The push job: the manifest's messaging service hands a push to the notification presenter that
 * the app's Koin module wires, which shows it to a signed-in user and drops it for a signed-out one.
 */
@RunWith(RobolectricTestRunner::class)
class BmxFirebaseMessagingServiceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A text_message push: the type sits as JSON inside custom_data, next to the flat title,
     * message and unit_id keys.
     */
    private val textMessage = RemoteMessage(
        "backend",
        mapOf(
            "title" to "Front desk",
            "message" to "A parcel waits for you",
            "unit_id" to "42",
            "custom_data" to """{"notification_type":"text_message"}""",
        )
    )

    @After
    fun stopApp() = stopKoin()

    /**
     * Each call adds to the notifications already posted in the same test, so the returned list
     * holds every notification shown so far.
     */
    private fun receive(signedIn: Boolean, message: RemoteMessage = textMessage): List<Notification> {
        // Granting POST_NOTIFICATIONS first rules out a missing permission as the reason that
        // nothing shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // commit writes synchronously, so the flag is in place before the service is created.
        SharedPreferencesUtil2.getDefaultPreferences(app).edit().putBoolean("loggedin", signedIn).commit()
        Robolectric.buildService(BmxFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(message)
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    }

    /** A lone message notification is titled with the message's own text. */
    @Test
    fun aTextMessagePushIsShownToASignedInUser() {
        // single fails if the push produced zero notifications or several.
        val shown = receive(signedIn = true).single()
        assertEquals("A parcel waits for you", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun aPushForASignedOutUserShowsNothing() {
        assertTrue(receive(signedIn = false).isEmpty())
    }

    /** Two visitor-log notifications for different units: a tap on each opens its own unit. */
    @Test
    fun eachVisitorLogNotificationOpensItsOwnUnit() {
        // Both pushes go through receive, and the second call's list already holds the first
        // notification, so last() yields both.
        val shown = listOf("41", "42").map { unit ->
            receive(signedIn = true, RemoteMessage("backend", mapOf(
                "title" to "Visitor", "message" to unit, "unit_id" to unit,
                "custom_data" to """{"notification_type":"visitor_log"}""",
            )))
        }.last()
        assertEquals(2, shown.size)
        for (notification in shown) {
            val unit = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
            val unitId = shadowOf(notification.contentIntent).savedIntent.getStringExtra("extra_unit_id")
            // The message text equals the unit, which pairs each notification with the unit it
            // should open; only the suffix of the extra is checked.
            assertTrue("$unit opens $unitId", unitId!!.endsWith("-unit-$unit"))
        }
    }
}
