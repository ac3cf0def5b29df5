package com.elnorel.elnorel.feature.auth.change_enviroment

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.Browser
import com.elnorel.elnorel.Launcher
import com.elnorel.elnorel.R
import com.elnorel.elnorel.SignInTest
import com.elnorel.elnorel.SignInTest.Companion.cardOf
import com.elnorel.elnorel.SignInTest.Companion.composeOf
import com.elnorel.elnorel.SignInTest.Companion.texts
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The sign-in screen's environment picker (five taps on its icon): staging and sandbox, where the resident opens a door
 * through the environment's unlock service, reads the thermostat and lists the cameras, then signs out; the review apps
 * that the discovery service lists for its account, and a sign-in on the one picked. A sandbox of its own (native graphics,
 * which the cameras tab draws with), as the app's process starts fresh for a sign-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp", instrumentedPackages = ["com.elnorel.elnorel.feature.auth.change_enviroment.ReviewAppSignInTest"])
class ReviewAppSignInTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    @Before
    fun phone() = SignInTest.phoneReady()

    @After
    fun stopApp() = stopKoin()

    @Test
    fun `staging, sandbox and a picked review app are signed in on from the picker`() {
        val backend = SignInTest.server.backend
        var controller = SignInTest.openSignIn().login
        val hosts = mapOf("staging" to "accounts.na.staging.acme.example", "sandbox" to "accounts.na.sandbox.acme.example",
            "custom" to "accounts-pr-101.entryhub.example")
        for ((environment, host) in hosts) {
            val login = controller.get() as FragmentActivity
            val layout = login.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            repeat(5) { layout.getChildAt(0).performClick() }
            repeat(40) { if (login.supportFragmentManager.findFragmentByTag("ChangeEnvironmentFragment") == null) Launcher.idle() }
            val picker = login.supportFragmentManager.findFragmentByTag("ChangeEnvironmentFragment") as DialogFragment
            val screen = picker.requireDialog().window!!.decorView
            // The dialog's window drawn, as the phone's frames do (see Launcher.draw).
            fun idle() = repeat(20) {
                screen.draw(Canvas(Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
                Launcher.idle()
            }
            fun texts() = ComposeNodes.all(screen).mapNotNull { ComposeNodes.text(it) }
            fun getEnvironments(password: String) {
                ComposeNodes.type(screen, 0, backend.reviewUsername)
                ComposeNodes.type(screen, 1, password)
                val toasts = ShadowToast.shownToastCount()
                ComposeNodes.click(screen, "Get environments")
                repeat(100) { if (ShadowToast.shownToastCount() == toasts && "pr-101" !in texts()) idle() }
            }
            idle()
            ComposeNodes.click(screen, environment)
            idle()
            if (environment == "custom") {
                // A wrong password is refused (a toast says so); the right one lists the review apps, page by page.
                val toasts = ShadowToast.shownToastCount()
                getEnvironments("wrong")
                assertEquals(toasts + 1, ShadowToast.shownToastCount())
                assertFalse("pr-101" in texts())
                getEnvironments(backend.reviewPassword)
                idle()
                assertEquals(listOf("pr-101", "pr-102"), texts().filter { it.startsWith("pr-") })
                ComposeNodes.click(screen, "pr-101")
                idle()
            }
            // The sign-in opens the picked environment's accounts server's page, where the resident signs in, and the app
            // trades the code there and opens the tabs.
            picker.dismiss()
            layout.getChildAt(1).performClick()
            val request = Launcher.nextStarted(login)!!
            val appAuth = Launcher.start(request)
            val page = Launcher.nextStarted(appAuth.get())!!.data!!
            assertEquals(host, page.host)
            val answer = Launcher.start(Browser.signIn(page, backend.email, backend.password))
            appAuth.pause().newIntent(Launcher.nextStarted(answer.get())).resume()
            shadowOf(login).receiveResult(request, shadowOf(appAuth.get()).resultCode, shadowOf(appAuth.get()).resultIntent)
            val tabs = Launcher.settled(controller).get()
            assertEquals(TabActivity::class.java, tabs.javaClass)
            if (environment == "custom") return
            // The home's first door opens through the environment's unlock service.
            val home = tabs.findViewById<View>(R.id.fr_home)!!
            val door = backend.doors[0].asJsonObject.get("name").asString
            val releases = backend.doorReleases.size()
            repeat(100) { if (cardOf(home, door) == null) Launcher.idle() }
            SignInTest.swipeOpen(cardOf(home, door)!!)
            repeat(280) { if (cardOf(home, door)!!.findViewById<View>(R.id.label_door_opened)!!.visibility != View.VISIBLE) Launcher.idle() }
            assertEquals(releases + 1, backend.doorReleases.size())
            // The thermostat shortcut opens the thermostat, which shows the room's temperature from the environment's
            // thermostat service (its background animates without end: frames come as the clock moves).
            repeat(100) { if (tabs.getString(R.string.thermostat) !in texts(home)) Launcher.idle() }
            ComposeNodes.click(composeOf(home, tabs.getString(R.string.thermostat))!!, tabs.getString(R.string.thermostat))
            ShadowChoreographer.setPaused(true)
            val thermostat = Launcher.start(Launcher.nextStarted(tabs)!!)
            val temperature = tabs.getString(R.string.format_current_temperature_fahrenheit,
                backend.thermostat.getAsJsonObject("currentState").get("indoorTemperature").asInt)
            repeat(100) { if (temperature !in texts(thermostat.get().window.decorView)) Launcher.idle() }
            assertTrue(temperature in texts(thermostat.get().window.decorView))
            thermostat.pause().stop().destroy()
            ShadowChoreographer.setPaused(false)
            // The cameras tab lists the cameras from the environment's camera service.
            tabs.findViewById<View>(102)!!.performClick()
            val cameras = tabs.findViewById<View>(R.id.fr_cameras_view)!!
            val names = backend.cameras.map { it.asJsonObject.get("name").asString }
            repeat(100) { Launcher.draw(tabs); if (!texts(cameras).containsAll(names)) Launcher.idle() }
            assertTrue(texts(cameras).containsAll(names))
            // Signed out, the tabs start again and hand on to the sign-in screen.
            tabs.findViewById<View>(R.id.action_account)!!.performClick()
            ComposeNodes.click(tabs.findViewById<View>(R.id.fr_account)!!, tabs.getString(R.string.account_preferences_sign_out))
            val signOut = Launcher.start(Launcher.nextStarted(tabs)!!)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            controller = Launcher.settled(Launcher.start(Launcher.nextStarted(signOut.get())!!))
        }
    }
}
