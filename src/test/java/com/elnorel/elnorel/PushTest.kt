package com.elnorel.elnorel

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import com.elnorel.elnorel.feature.incoming_call.IncomingCallActivity
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.onboarding.new_feature.NewFeatureActivity
import com.elnorel.elnorel.ui.ComposeNodes
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The push jobs of a signed-in resident: the backend's pushes reach the manifest's messaging
 * service as Firebase delivers them. An intercom call shows its notification and opens the call
 * screen, whose swipe opens the door and whose answer and decline reach the backend, as do the
 * notification's decline and unlock; a call that the visitor cancels, or that rings out (the
 * backend's push), becomes a missed call, and an unanswered call's notification goes at 40 seconds;
 * a door release shows its photo; after an update the app shows its new features.
 *
 * Like [SignInTest], a sandbox of its own (the class instruments itself, which no other test
 * does), so that the sign-in runs as a fresh process does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.elnorel.elnorel.PushTest"])
class PushTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    private val backend get() = SignInTest.server.backend
    private val app get() = RuntimeEnvironment.getApplication()
    private val shade get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun phone() {
        SignInTest.phoneReady()
        // The phone's alarms go off as its clock passes them.
        ShadowAlarmManager.setAutoSchedule(true)
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun `a signed-in resident's pushes and intercom calls`() {
        val tabs = SignInTest.signIn()
        assertEquals(TabActivity::class.java, tabs.get().javaClass)

        // After an update the app shows its new features once, at its next start (the resident had left it).
        tabs.pause().stop()
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        Launcher.idle()
        assertEquals(NewFeatureActivity::class.java, Launcher.toFirstScreen().javaClass)

        // A door's panel calls: the notification shows the caller and its buttons (answer, decline, open the door).
        val frontDoor = backend.ring("door-1")
        push(frontDoor)
        val ringing = ringing(frontDoor)
        val big = ringing.bigContentView.apply(app, FrameLayout(app))
        assertEquals("Front Door", big.findViewById<TextView>(R.id.panelName)!!.text.toString())
        for (button in listOf(R.id.acceptButton, R.id.declineButton, R.id.unlockButton)) {
            assertEquals(View.VISIBLE, big.findViewById<View>(button)!!.visibility)
        }
        // Its screen's swipe opens the door at the backend, which keeps the opening; then the resident answers.
        val screen = open(ringing)
        val swipe = app.getString(R.string.incoming_call_swipe_to_unlock)
        waitFor { texts(screen).contains(swipe) }
        // The swipe control takes its size from the app's theme: it shows, at a size a finger can slide.
        val unlock = ComposeNodes.all(screen).first { ComposeNodes.text(it) == swipe }
        assertTrue(unlock.size.width > 0 && unlock.size.height > 0)
        swipeAcross(screen, unlock)
        waitFor { commands(frontDoor).contains("open_door") }
        val opening = backend.doorReleases[0].asJsonObject
        assertEquals("MOBILE_CALL", opening.get("method").asString)
        assertEquals("Front Door", opening.getAsJsonObject("accessPoint").get("name").asString)
        tap(screen, app.getString(R.string.incoming_call_accept))
        waitFor { commands(frontDoor).contains("call_accepted") }
        // The phone has reported itself active at the backend.
        waitFor { backend.devices.single().asJsonObject.get("active").asBoolean }

        // The door release push shows the photo of that opening.
        push(mapOf("title" to "Front Door", "message" to "Door opened", "unit_id" to "1",
            "custom_data" to """{"notification_type":"door_release","notification_id":${opening.get("id").asString.filter(Char::isDigit)}}"""))
        waitFor { shade.allNotifications.any { it.extras.get(Notification.EXTRA_PICTURE) != null } }
        val photo = shade.allNotifications.first { it.extras.get(Notification.EXTRA_PICTURE) != null }
        // The stand-in's photo (scaled down for the shade): grey, with the door in its middle.
        val picture = photo.extras.get(Notification.EXTRA_PICTURE) as Bitmap
        assertEquals(0xFF9E9E9E.toInt(), picture.getPixel(1, 1))
        assertEquals(0xFF5D4037.toInt(), picture.getPixel(picture.width / 2, picture.height / 2))

        // The resident declines a call on its screen: the backend hears of it.
        val declined = backend.ring("door-2")
        push(declined)
        val declineScreen = open(ringing(declined))
        waitFor { texts(declineScreen).contains(app.getString(R.string.incoming_call_decline)) }
        tap(declineScreen, app.getString(R.string.incoming_call_decline))
        waitFor { commands(declined).contains("call_ended") }

        // From the shade: the notification's Decline ends a call, its Unlock opens the call's door.
        val declinedInShade = backend.ring("door-2")
        push(declinedInShade)
        press(ringing(declinedInShade), R.id.declineButton)
        waitFor { commands(declinedInShade).contains("call_ended") }
        val openedInShade = backend.ring("door-1")
        push(openedInShade)
        press(ringing(openedInShade), R.id.unlockButton)
        waitFor { commands(openedInShade).contains("open_door") }

        // The visitor hangs up while the screen rings: the screen closes and the backend's push makes it a missed call.
        val canceled = backend.ring("door-2")
        push(canceled)
        val canceledScreen = open(ringing(canceled))
        push(backend.cancel(canceled.getValue("guid")))
        waitFor { canceledScreen.isFinishing }
        assertEquals(1, missedCalls().size)

        // Nobody answers a call: its ringing notification goes at 40 seconds (the alarm). A minute on, the calls
        // answered, declined or opened have left no missed call.
        val unanswered = backend.ring("door-1")
        push(unanswered)
        ringing(unanswered)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        assertTrue(shade.allNotifications.none { it.category == Notification.CATEGORY_CALL })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(1, missedCalls().size)
        // The panel rings out: the backend's push makes it a missed call.
        push(backend.ringOut(unanswered.getValue("guid")))
        waitFor { missedCalls().size == 2 }
    }

    /** Firebase hands the backend's push to the service that the manifest gives its messaging event, on a worker thread. */
    private fun push(data: Map<String, String>) {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.resolveService(event, 0)!!.serviceInfo.name
        val service = Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService::class.java), event).create().get()
        thread { service.onMessageReceived(RemoteMessage("backend", data)) }.join()
        Launcher.idle()
    }

    /** The ringing notification of a call, once it shows the caller's photo. */
    private fun ringing(call: Map<String, String>): Notification {
        fun find() = shade.allNotifications.firstOrNull {
            it.category == Notification.CATEGORY_CALL && it.bigContentView.apply(app, FrameLayout(app)).let { big ->
                big.findViewById<TextView>(R.id.panelName)!!.text.toString() == call.getValue("source_name")
                    && big.findViewById<ImageView>(R.id.previewImageView)!!.drawable != null
            }
        }
        waitFor { find() != null }
        return find()!!
    }

    /** The resident taps the notification: the call screen opens. */
    private fun open(notification: Notification): Activity {
        val screen = Launcher.start(shadowOf(notification.contentIntent).savedIntent).get()
        assertEquals(IncomingCallActivity::class.java, screen.javaClass)
        return screen
    }

    /** The resident taps one of the notification's buttons in the shade: its intent starts the app's service. */
    private fun press(notification: Notification, button: Int) {
        notification.bigContentView.apply(app, FrameLayout(app)).findViewById<View>(button)!!.performClick()
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(Class.forName(intent.component!!.className).asSubclass(Service::class.java), intent).create().startCommand(0, 1)
        Launcher.idle()
    }

    private fun commands(call: Map<String, String>) =
        backend.call(call.getValue("guid"))!!.getAsJsonArray("commands").map { it.asString }

    private fun missedCalls() = shade.allNotifications.filter { it.channelId == "com.elnorel.MISSED_CALLS" }

    private fun texts(screen: Activity) = ComposeNodes.texts(screen)

    /** Taps the call screen's round button over this label. */
    private fun tap(screen: Activity, label: String) {
        val nodes = ComposeNodes.all(screen)
        nodes.subList(0, nodes.indexOfFirst { ComposeNodes.text(it) == label })
            .last { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        Launcher.idle()
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(100) { if (!done()) Launcher.idle() }
        assertTrue(done())
    }

    /** A finger slides across the call screen's swipe control, from its label to past its end. */
    private fun swipeAcross(screen: Activity, label: SemanticsNode) {
        val root = screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val bounds = label.boundsInRoot
        val y = bounds.center.y
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        touch(MotionEvent.ACTION_DOWN, bounds.left)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, bounds.left + root.width * step / 10f)
        touch(MotionEvent.ACTION_UP, bounds.left + root.width)
        Launcher.idle()
    }
}
