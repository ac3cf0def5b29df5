package com.elnorel.elnorel

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import backend.StandInServer
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.feature.legacy.intro.ui.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start job: the manifest's Application and launcher bring a first-time, signed-out user
 * from the splash screen to the intro, whose SIGN IN opens the sign-in screen (the sign-in itself:
 * SignInTest).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    /** The app's Koin, which its Application started, ends with the test, as it ends with the process on a phone. */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun `a first start runs from the launcher to the intro`() {
        assertEquals(IntroActivity::class.java, Launcher.toFirstScreen().javaClass)
    }

    @Test
    fun `the intro's sign-in button opens the sign-in screen, which opens the accounts server's page`() {
        val signIn = SignInTest.openSignIn()
        val title = signIn.login.get().getString(R.string.login_activity_login_tab_title)
        val shown = ArrayList<View>().also { signIn.login.get().window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(View.VISIBLE, (shown.single() as TextView).visibility)
        assertEquals("accounts.acme.example/oauth/authorize", signIn.page.data!!.host + signIn.page.data!!.path)
    }

    @Test
    fun `a swipe to the left across the intro's last page opens the sign-in screen`() {
        val intro = Launcher.toFirstScreen()
        val pager = intro.findViewById<ViewPager>(R.id.view_pager)!!
        pager.currentItem = pager.adapter!!.count - 1
        Launcher.idle()
        val swipe = shadowOf(pager).onTouchListener
        val y = pager.height / 2f
        swipe.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pager.width - 10f, y, 0))
        swipe.onTouch(pager, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10f, y, 0))
        assertEquals(LoginActivity::class.java.name, Launcher.nextStarted(intro)!!.component!!.className)
    }
}
