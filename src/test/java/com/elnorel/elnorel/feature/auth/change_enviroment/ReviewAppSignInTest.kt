package com.elnorel.elnorel.feature.auth.change_enviroment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.Browser
import com.elnorel.elnorel.Launcher
import com.elnorel.elnorel.SignInTest
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The sign-in screen's environment picker (five taps on its icon): the review apps that the discovery service lists for
 * its account, and a sign-in on the one picked. A sandbox of its own, as the app's process starts fresh for a sign-in.
 */
@RunWith(RobolectricTestRunner::class)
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
    fun `a picked review app's sign-in is answered`() {
        val backend = SignInTest.server.backend
        val controller = SignInTest.openSignIn().login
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
        ComposeNodes.click(screen, "custom")
        idle()
        // A wrong password is refused (a toast says so); the right one lists the review apps, page by page.
        getEnvironments("wrong")
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse("pr-101" in texts())
        getEnvironments(backend.reviewPassword)
        idle()
        assertEquals(listOf("pr-101", "pr-102"), texts().filter { it.startsWith("pr-") })
        // The first one picked, the sign-in opens its accounts server's page, where the resident signs in, and the app
        // trades the code there and opens the tabs.
        ComposeNodes.click(screen, "pr-101")
        idle()
        picker.dismiss()
        layout.getChildAt(1).performClick()
        val request = Launcher.nextStarted(login)!!
        val appAuth = Launcher.start(request)
        val page = Launcher.nextStarted(appAuth.get())!!.data!!
        assertEquals("accounts-pr-101.entryhub.example", page.host)
        val answer = Launcher.start(Browser.signIn(page, backend.email, backend.password))
        appAuth.pause().newIntent(Launcher.nextStarted(answer.get())).resume()
        shadowOf(login).receiveResult(request, shadowOf(appAuth.get()).resultCode, shadowOf(appAuth.get()).resultIntent)
        assertEquals(TabActivity::class.java, Launcher.settled(controller).get().javaClass)
    }
}
