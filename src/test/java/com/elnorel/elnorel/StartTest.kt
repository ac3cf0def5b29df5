package com.elnorel.elnorel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.StandInServer
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.legacy.intro.ui.IntroActivity
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The start job: the manifest's Application and launcher bring a first-time, signed-out user
 * from the splash screen to the intro; its SIGN IN opens the sign-in screen, and signing in there
 * with the stand-in's account (AppAuth, in the phone's browser) reaches the home tabs.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.start().also { it.pointAppHere() }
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
        val signIn = openSignIn()
        val title = signIn.login.get().getString(R.string.login_activity_login_tab_title)
        val shown = ArrayList<View>().also { signIn.login.get().window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(View.VISIBLE, (shown.single() as TextView).visibility)
        assertEquals("accounts.acme.example/oauth/authorize", signIn.page.data!!.host + signIn.page.data!!.path)
    }

    @Test
    fun `signing in with the stand-in's account reaches the home tabs`() {
        val signIn = openSignIn()
        // The resident signs in on the page; the browser opens the address that it sends it on to, which AppAuth's receiver hands back.
        val answer = Launcher.start(Browser.signIn(signIn.page.data!!, server.backend.email, server.backend.password))
        signIn.appAuth.pause().newIntent(Launcher.nextStarted(answer.get())).resume()
        val result = shadowOf(signIn.appAuth.get())
        shadowOf(signIn.login.get()).receiveResult(signIn.request, result.resultCode, result.resultIntent)
        assertEquals(TabActivity::class.java.name, Launcher.nextStarted(signIn.login.get())!!.component!!.className)
    }

    private class SignIn(val login: ActivityController<out Activity>, val request: Intent, val appAuth: ActivityController<out Activity>, val page: Intent)

    /** A first start to the intro, then its SIGN IN: the sign-in screen asks AppAuth, which opens the sign-in page in the browser. */
    private fun openSignIn(): SignIn {
        Browser.install()
        val intro = Launcher.toFirstScreen()
        intro.findViewById<View>(R.id.btn_sign_in)!!.performClick()
        val login = Launcher.start(Launcher.nextStarted(intro)!!)
        assertEquals(LoginActivity::class.java, login.get().javaClass)
        val request = Launcher.nextStarted(login.get())!!
        assertEquals(AuthorizationManagementActivity::class.java.name, request.component!!.className)
        val appAuth = Launcher.start(request)
        return SignIn(login, request, appAuth, Launcher.nextStarted(appAuth.get())!!)
    }
}
