package com.elnorel.elnorel

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The account tab's jobs, as the signed-in resident does them through its screens: each change is
 * kept by the backend (the stand-in) and shown back by the app. The phone is set up and signed in
 * as in [SignInTest]. The app keeps state for its process's life, so a sandbox holds one sign-in:
 * the jobs share this one test, and, like [SignInTest], the class has a sandbox of its own (the
 * class instruments itself, which no other test does).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.elnorel.elnorel.AccountTest"])
class AccountTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    private val backend get() = SignInTest.server.backend
    private lateinit var tabs: Activity
    private lateinit var account: View

    @Before
    fun phone() = SignInTest.phoneReady()

    @After
    fun stopApp() = stopKoin()

    @Test
    fun `the resident's changes in the account tab are kept by the backend and shown back`() {
        tabs = SignInTest.signIn().get()
        tabs.findViewById<View>(R.id.action_account)!!.performClick()
        account = tabs.findViewById(R.id.fr_account)!!
        showing(tabs.getString(R.string.account_header_hello_user, backend.user.get("firstName").asString))

        // The name (account details): a blank last name can't be saved; the new name is kept and shown.
        open(R.string.account_option_account)
        ComposeNodes.click(account, tabs.getString(R.string.edit))
        showing(tabs.getString(R.string.edit_name))
        ComposeNodes.type(account, 0, "Robyn")
        ComposeNodes.type(account, 1, " ")
        Launcher.idle()
        assertTrue(disabled(tabs.getString(R.string.save)))
        ComposeNodes.type(account, 1, "Tenant")
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.save))
        await { backend.user.get("lastName").asString == "Tenant" }
        assertEquals("Robyn", backend.user.get("firstName").asString)
        showing("Robyn Tenant")
        gone(tabs.getString(R.string.edit_name))
        back()

        // My PIN: a neighbour's six-digit PIN is refused; a free one, saved (the four-digit one kept apart), is kept and shown.
        open(R.string.account_option_my_access)
        ComposeNodes.click(account, tabs.getString(R.string.my_access_manage_pin))
        showing(tabs.getString(R.string.manage_pin_save))
        ComposeNodes.type(account, 1, backend.neighboursPins.first { it.length == 6 })
        showing(tabs.getString(R.string.manage_pin_validation_status_error))
        ComposeNodes.type(account, 1, "735102")
        showing(tabs.getString(R.string.manage_pin_validation_status_valid))
        ComposeNodes.click(account, tabs.getString(R.string.manage_pin_save))
        showing(tabs.getString(R.string.manage_pin_yes_use_separate_pins))
        ComposeNodes.click(account, tabs.getString(R.string.manage_pin_yes_use_separate_pins))
        await { backend.tenant.get("pinCode").asString == "735102" }
        assertEquals("4829", backend.tenant.get("legacyPinCode").asString)
        gone(tabs.getString(R.string.manage_pin_save))
        clickAfter(tabs.getString(R.string.my_access_six_digit_pin_label))
        showing("735102")
        back()
    }

    /** Goes back, as the phone's back button does. */
    private fun back() {
        (tabs as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        Launcher.idle()
    }

    /** Opens an account option from the tab's menu. */
    private fun open(option: Int) {
        showing(tabs.getString(option))
        ComposeNodes.click(account, tabs.getString(option))
        Launcher.idle()
    }

    /** Clicks the first button that follows the text [label] (an icon button in its row). */
    private fun clickAfter(label: String) {
        val node = ComposeNodes.all(account).first { ComposeNodes.text(it) == label }
        node.parent!!.children.dropWhile { it.id != node.id }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun disabled(label: String) =
        ComposeNodes.clickable(account, label).config.getOrNull(SemanticsProperties.Disabled) != null

    /** Waits until the account tab shows [text] (as a whole or within a text). */
    private fun showing(text: String) = await("\"$text\" shown") { ComposeNodes.all(account).any { ComposeNodes.text(it)?.contains(text) == true } }

    /** Waits until the account tab no longer shows [text] (a sheet that closed, a screen that was left). */
    private fun gone(text: String) = await("\"$text\" gone") { ComposeNodes.all(account).none { ComposeNodes.text(it)?.contains(text) == true } }

    private fun await(what: String = "", condition: () -> Boolean) {
        repeat(100) { if (!condition()) { Launcher.draw(tabs); Launcher.idle() } }
        assertTrue("$what; the tab shows ${ComposeNodes.all(account).mapNotNull { ComposeNodes.text(it) }}", condition())
    }
}
