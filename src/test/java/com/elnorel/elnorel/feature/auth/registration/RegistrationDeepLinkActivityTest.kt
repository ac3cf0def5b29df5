package com.elnorel.elnorel.feature.auth.registration

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import backend.StandInServer
import com.elnorel.elnorel.Launcher
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationDeepLinkActivityTest {

    companion object {
        /**
         * One server serves both tests, and its recorded registration checks are not cleared
         * between them.
         */
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.start().also { it.pointAppHere() }
        }
    }

    @After
    fun stopApp() = stopKoin()

    /**
     * A registration link, as a browser hands it on, opens the page in the app; leaving the page goes to sign-in, which
     * signs in to the link's environment (staging). There the register sheet asks staging's backend about a new email, which
     * the stand-in answers as it answers production.
     */
    @Test
    fun aRegistrationLinkOpensItsPageThenSignIn() {
        val link = Uri.parse("https://accounts.na.staging.entryhub.example/register?token=abc")
        // The implicit VIEW and BROWSABLE intent must resolve to RegistrationDeepLinkActivity, as
        // it would when a browser hands the link on.
        val screen = Launcher.start(Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)).get()
        assertTrue(screen is RegistrationDeepLinkActivity)

        val web = screen.findViewById<WebView>(R.id.webview)
        assertEquals(link.toString(), shadowOf(web).lastLoadedUrl)

        // A true result means the web view does not load the sign-in URL itself; instead the
        // activity must start LoginActivity.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://accounts.na.staging.entryhub.example/users/sign_in"))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // A link on the staging host maps to AccountType.TEST, and that value is handed on as an
        // intent extra.
        assertEquals(AccountType.TEST, next.getSerializableExtra("account_type"))
        val login = Launcher.start(next).get() as FragmentActivity
        assertEquals(AccountType.TEST, GlobalContext.get().get<SignInRepository>().getAccountType())

        val register = login.getString(R.string.login_activity_register_tab_title)
        // single() fails unless the register text appears in exactly one view.
        ArrayList<View>().also { login.window.decorView.findViewsWithText(it, register, View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        // The sheet is shown through posted work, so the looper is drained up to 100 times until
        // the RegisterDialog fragment exists.
        repeat(100) { if (login.supportFragmentManager.findFragmentByTag("RegisterDialog") == null) Launcher.idle() }
        val sheet = (login.supportFragmentManager.findFragmentByTag("RegisterDialog") as DialogFragment).requireView()
        sheet.findViewById<TextView>(R.id.tv_email_or_phone)!!.text = "new.resident@example.com"
        sheet.findViewById<View>(R.id.bt_register)!!.performClick()
        // The registration check reaches the server asynchronously, so this waits until the server
        // has recorded one before the exact list is compared.
        repeat(100) { if (server.backend.registrationChecks.isEmpty()) Launcher.idle() }
        assertEquals(listOf("new.resident@example.com"), server.backend.registrationChecks)
    }

    /** A link to another site, handed to the screen by name, is not opened in the app's web view. */
    @Test
    fun aLinkToAnotherSiteIsNotOpened() {
        val link = Uri.parse("https://pages.example/register")
        // An explicit intent by class bypasses any link matching, so refusing the other host must
        // happen inside the activity.
        val intent = Intent(RuntimeEnvironment.getApplication(), RegistrationDeepLinkActivity::class.java).setData(link)
        val web = Launcher.start(intent).get().findViewById<WebView>(R.id.webview)
        // A null last-loaded URL means loadUrl was never called on the web view.
        assertNull(shadowOf(web).lastLoadedUrl)
    }
}
