package com.elnorel.elnorel.feature.auth.registration

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import backend.StandInServer
import com.elnorel.elnorel.Launcher
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationDeepLinkActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    @After
    fun stopApp() = stopKoin()

    /**
     * A registration link, as a browser hands it on, opens the page in the app; leaving the page goes to sign-in, which
     * signs in to the link's environment.
     */
    @Test
    fun aRegistrationLinkOpensItsPageThenSignIn() {
        val link = Uri.parse("https://accounts.na.sandbox.entryhub.example/register?token=abc")
        val screen = Launcher.start(Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)).get()
        assertTrue(screen is RegistrationDeepLinkActivity)

        val web = screen.findViewById<WebView>(R.id.webview)
        assertEquals(link.toString(), shadowOf(web).lastLoadedUrl)

        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://accounts.na.sandbox.entryhub.example/users/sign_in"))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals(AccountType.SANDBOX, next.getSerializableExtra("account_type"))
        Launcher.start(next)
        assertEquals(AccountType.SANDBOX, GlobalContext.get().get<SignInRepository>().getAccountType())
    }
}
