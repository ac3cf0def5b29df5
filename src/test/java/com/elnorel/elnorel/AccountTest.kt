package com.elnorel.elnorel

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import app.di2.ServiceLocator
import app.support.TenantStore
import app.theme2.ColorModeRepository
import com.elnorel.elnorel.feature.legacy.preferences.changepassword.ChangePasswordActivity
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.ui.ComposeNodes
import com.google.gson.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import java.io.ByteArrayInputStream
import okhttp3.OkHttpClient
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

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
        // The building reads licence plates and the tenancy may add its vehicles.
        backend.building.getAsJsonArray("capabilities").add("LICENSE_PLATE_RECOGNITION_ENABLED")
        backend.tenant.addProperty("vehicleAccessToolsEnabled", true)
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

        // The phone number (+1, the United States' code, before the number typed): a wrong texted code is refused; the right one changes it.
        ComposeNodes.click(account, tabs.getString(R.string.edit), 1)
        showing(tabs.getString(R.string.text_me))
        ComposeNodes.type(account, 1, "2125550123")
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.text_me))
        await("a code texted") { backend.phoneCode != null }
        assertEquals("+12125550123", backend.pendingPhoneNumber)
        showing(tabs.getString(R.string.verify))
        // Asked for a different number, the code's step closes and stays closed while the number is typed again.
        ComposeNodes.click(account, tabs.getString(R.string.account_want_to_use_different_phone_number))
        gone(tabs.getString(R.string.verify))
        ComposeNodes.type(account, 1, "212555012")
        Launcher.idle()
        gone(tabs.getString(R.string.verify))
        ComposeNodes.type(account, 1, "2125550123")
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.text_me))
        showing(tabs.getString(R.string.verify))
        typeLast(if (backend.phoneCode == "000000") "000001" else "000000")
        ComposeNodes.click(account, tabs.getString(R.string.verify))
        showing(tabs.getString(R.string.change_phone_otp_wrong_otp))
        ComposeNodes.click(account, tabs.getString(R.string.away_message_try_again))
        assertTrue(backend.user.get("phoneNumber") == null)
        typeLast(backend.phoneCode!!)
        ComposeNodes.click(account, tabs.getString(R.string.verify))
        await { backend.user.has("phoneNumber") }
        assertEquals("+12125550123", backend.user.get("phoneNumber").asString)
        showing("+12125550123")

        // The password: a wrong current password is refused; with the right one the new password is kept.
        val password = backend.password
        ComposeNodes.click(account, tabs.getString(R.string.edit), 2)
        showing(tabs.getString(R.string.account_new_password))
        ComposeNodes.type(account, 0, "not my password")
        ComposeNodes.type(account, 1, "New password 2")
        ComposeNodes.type(account, 2, "New password 2")
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.save))
        showing(tabs.getString(R.string.account_password_current_incorrect))
        assertEquals(password, backend.password)
        ComposeNodes.type(account, 0, password)
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.save))
        await { backend.password == "New password 2" }
        gone(tabs.getString(R.string.account_new_password))

        // The older password screen, turned while a wrong current password is sent: the refusal that comes after opens no dialog on the screen that is gone.
        val older = Launcher.start(Intent(tabs, ChangePasswordActivity::class.java))
        Launcher.idle()
        val (newField, confirmField, currentField) = older.get().window.decorView.getFocusables(View.FOCUS_FORWARD).filterIsInstance<EditText>()
        currentField.setText("not my password")
        newField.setText("New password 3")
        confirmField.setText("New password 3")
        repeat(12) { Launcher.idle() }
        confirmField.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        older.pause().stop().destroy()
        val calls = (RetrofitSingleton.getRetrofit().callFactory() as OkHttpClient).dispatcher
        await("refusal answered") { calls.runningCallsCount() == 0 }
        Launcher.idle()
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        assertEquals("New password 2", backend.password)

        // The photo, chosen from the phone's pictures: uploaded, it becomes the user's photo.
        val picture = Uri.parse("content://media/external/images/media/1")
        shadowOf(tabs.contentResolver).registerInputStream(picture, ByteArrayInputStream(byteArrayOf(-1, -40, -1, -32, 1, 2, 3, -1, -39)))
        ComposeNodes.click(account, tabs.getString(R.string.add))
        showing(tabs.getString(R.string.choose_from_library))
        ComposeNodes.click(account, tabs.getString(R.string.choose_from_library))
        val chooser = Launcher.nextStarted(tabs)!!
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picture))
        await { backend.user.has("avatarUrl") }
        assertArrayEquals(byteArrayOf(-1, -40, -1, -32, 1, 2, 3, -1, -39), backend.images.values.single())
        showing(tabs.getString(R.string.update))

        // Deleting the account: continuing opens the account's web page in a sheet, which its back button closes.
        ComposeNodes.click(account, tabs.getString(R.string.account_delete))
        showing(tabs.getString(R.string.delete_account_continue_button_title))
        ComposeNodes.click(account, tabs.getString(R.string.delete_account_continue_button_title))
        Launcher.idle()
        val fragments = (tabs as FragmentActivity).supportFragmentManager
        val web = fragments.findFragmentByTag("WebViewBottomSheetDialogFragment")!!
        assertNotNull(web.requireView().findViewById<View>(R.id.webview))
        web.requireView().findViewById<View>(R.id.backImageView)!!.performClick()
        await("web sheet closed") { fragments.findFragmentByTag("WebViewBottomSheetDialogFragment") == null }
        back()

        // My PIN: a neighbour's six-digit PIN is refused; a free one, saved (the four-digit one kept apart), is kept and shown.
        open(R.string.account_option_my_access)
        ComposeNodes.click(account, tabs.getString(R.string.my_access_manage_pin))
        showing(tabs.getString(R.string.manage_pin_save))
        ComposeNodes.type(account, 1, backend.neighboursPins.first { it.length == 6 })
        showing(tabs.getString(R.string.manage_pin_validation_status_error))
        ComposeNodes.type(account, 1, "735102")
        showing(tabs.getString(R.string.manage_pin_validation_status_valid))
        // Typed over the free one, the neighbour's PIN is refused again and can't be saved.
        ComposeNodes.type(account, 1, backend.neighboursPins.first { it.length == 6 })
        await("saving refused") { disabled(tabs.getString(R.string.manage_pin_save)) }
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

        // Appearance: light, chosen, is applied and kept where the app's start reads the colour mode.
        open(R.string.account_option_appearance)
        ComposeNodes.click(account, tabs.getString(R.string.appearance_light))
        await("light kept") { ServiceLocator.resolveByClass(ColorModeRepository::class.java).getColorMode() == AppCompatDelegate.MODE_NIGHT_NO }
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        back()

        // The away message: saved, the backend keeps it and the app says it is saved.
        open(R.string.account_option_preferences_away_message)
        showing(tabs.getString(R.string.away_message_save))
        ComposeNodes.type(account, 0, "Back on Monday")
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.away_message_save))
        showing(tabs.getString(R.string.away_message_saved))
        assertEquals("Back on Monday", backend.tenant.get("awayMessage").asString)
        gone(tabs.getString(R.string.away_message_saved))
        back()

        // Activity messages: messages also come as text messages once saved.
        open(R.string.account_option_preferences_activity_messages)
        clickAfter(tabs.getString(R.string.account_option_acitivity_sms_text))
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.manage_pin_save))
        await("text messages kept") { JsonPrimitive("SMS") in backend.tenant.getAsJsonObject("notificationPreference").getAsJsonArray("message") }
        gone(tabs.getString(R.string.away_message_saved))
        back()

        // Calls: do not disturb, confirmed, holds visitors' calls; visitors' calls come as phone calls once saved.
        open(R.string.account_option_preferences_calls)
        clickAfter(tabs.getString(R.string.preferences_do_not_disturb))
        Launcher.idle()
        ComposeNodes.click(ShadowDialog.getLatestDialog().window!!.decorView, "OK")
        await("do not disturb kept") { backend.tenant.getAsJsonObject("notificationPreference").get("doNotDisturb").asBoolean }
        ComposeNodes.click(account, tabs.getString(R.string.account_calls_phone_call))
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.manage_pin_save))
        await("phone calls kept") { backend.user.get("contactPreference").asString == "PHONE_CALL" }
        await("saved again") { disabled(tabs.getString(R.string.manage_pin_save)) }
        assertEquals(true, GlobalContext.get().get<TenantStore>().tenant!!.notificationPreference!!.notificationPreferenceFragment.doNotDisturb)
        gone(tabs.getString(R.string.away_message_saved))
        back()

        // My vehicles: one added (its plate and state) is kept and listed; removed, it is gone from both.
        open(R.string.account_option_my_vehicles)
        val add = tabs.getString(R.string.my_vehicle_add_new_vehicle)
        showing(add)
        await("adding offered") { !disabled(add) }
        ComposeNodes.click(account, add)
        showing(tabs.getString(R.string.license_plate))
        ComposeNodes.type(account, 0, "abc1234")
        // The form's background takes taps too (it hides the keyboard): each field and Save is the second clickable that holds its text.
        ComposeNodes.click(account, tabs.getString(R.string.choose), 1)
        showing("New York")
        ComposeNodes.click(account, "New York")
        Launcher.idle()
        ComposeNodes.click(account, tabs.getString(R.string.done))
        await("saving offered") { !disabled(tabs.getString(R.string.save), 1) }
        ComposeNodes.click(account, tabs.getString(R.string.save), 1)
        await("vehicle kept") { backend.vehicles.size() == 1 }
        val vehicle = backend.vehicles[0].asJsonObject
        assertEquals("ABC1234", vehicle.get("licensePlateNumber").asString)
        assertEquals("license-plate-issuer-NY", vehicle.getAsJsonObject("licensePlateIssuer").get("id").asString)
        showing("ABC1234")
        ComposeNodes.click(account, "ABC1234")
        showing(tabs.getString(R.string.remove_vehicle))
        ComposeNodes.click(account, tabs.getString(R.string.remove_vehicle))
        Launcher.idle()
        ComposeNodes.click(ShadowDialog.getLatestDialog().window!!.decorView, tabs.getString(R.string.remove))
        await("vehicle removed") { backend.vehicles.isEmpty() }
        gone("ABC1234")
        back()

        // Support: the frequently asked questions are shown; a request sent reaches the backend and the app says it is sent.
        ComposeNodes.click(account, tabs.getString(R.string.account_preferences_contact_support))
        Launcher.idle()
        val support = ShadowDialog.getLatestDialog().window!!.decorView
        showing("How do I let a visitor in?", support)
        ComposeNodes.click(support, tabs.getString(R.string.support_contact_elnorel_support))
        Launcher.idle()
        ComposeNodes.type(support, 0, "The lobby door sticks")
        Launcher.idle()
        ComposeNodes.click(support, tabs.getString(R.string.new_request_send))
        await("request sent") { backend.feedbacks.any { it["data[attributes][message]"] == "The lobby door sticks" } }
        showing(tabs.getString(R.string.new_request_sent), support)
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

    /** Types [text] into the last text field that the tab shows (that of the sheet on top). */
    private fun typeLast(text: String) {
        ComposeNodes.type(account, ComposeNodes.all(account).count { it.config.getOrNull(SemanticsProperties.EditableText) != null } - 1, text)
        Launcher.idle()
    }

    /** Clicks the first button that follows the text [label] (an icon button in its row). */
    private fun clickAfter(label: String) {
        val node = ComposeNodes.all(account).first { ComposeNodes.text(it) == label }
        node.parent!!.children.dropWhile { it.id != node.id }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun disabled(label: String, index: Int = 0) =
        ComposeNodes.clickable(account, label, index).config.getOrNull(SemanticsProperties.Disabled) != null

    /** Waits until the account tab (or the window of [view]) shows [text] (as a whole or within a text). */
    private fun showing(text: String, view: View = account) =
        await("\"$text\" shown") { ComposeNodes.all(view).any { ComposeNodes.text(it)?.contains(text) == true } }

    /** Waits until the account tab no longer shows [text] (a sheet that closed, a screen that was left). */
    private fun gone(text: String) = await("\"$text\" gone") { ComposeNodes.all(account).none { ComposeNodes.text(it)?.contains(text) == true } }

    private fun await(what: String = "", condition: () -> Boolean) {
        repeat(100) { if (!condition()) { Launcher.draw(tabs); Launcher.idle() } }
        assertTrue("$what; the tab shows ${ComposeNodes.all(account).mapNotNull { ComposeNodes.text(it) }}", condition())
    }
}
