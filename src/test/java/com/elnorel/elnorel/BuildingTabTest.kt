package com.elnorel.elnorel

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import app.player.PlayerHolder
import com.elnorel.elnorel.SignInTest.Companion.cardOf
import com.elnorel.elnorel.SignInTest.Companion.server
import com.elnorel.elnorel.SignInTest.Companion.texts
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity.GuestAndActivityListFragment
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity.GuestCardView
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.ui.ComposeNodes
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * The building tab's jobs and the account's virtual fobs, signed in with the stand-in's account as [SignInTest]
 * signs in: a space's details and its booking, the booking in the reservation list and its details, the cameras,
 * the wallet fob.
 *
 * Like [SignInTest], one test in a sandbox of its own (the class instruments itself, which no other test does),
 * so that the sign-in runs as a fresh process does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.elnorel.elnorel.BuildingTabTest"])
class BuildingTabTest {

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
    fun `a space is booked and its reservation opened, the cameras are opened, the wallet fob is offered`() {
        // The tenant may enter with a virtual fob and the building reads licence plates; the phone has NFC.
        server.backend.tenant.addProperty("virtualFobEntryEnabled", true)
        server.backend.building.getAsJsonArray("capabilities").add("LICENSE_PLATE_RECOGNITION_ENABLED")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val tabsScreen = SignInTest.signIn()
        val tabs = tabsScreen.get()
        bookASpace(tabsScreen)
        openTheCameras(tabs)
        offerTheWalletFob(tabs)
    }

    /**
     * A space's details give its ten guests; the resident books its first free half hour after today, opens the
     * booking's details from the confirmation, its policies (the space's rules, which open their document) and
     * its payment page, and leaves them for the building tab's reservation list, whose row for the booking counts no
     * guests; the row opens the booking again, and after its guests are changed (two added, one removed) the list,
     * reloaded as the resident goes up from it, counts one.
     */
    private fun bookASpace(tabsScreen: ActivityController<out Activity>) {
        val tabs = tabsScreen.get()
        repeat(100) { if (tabs.findViewById<View>(101) == null) Launcher.idle() }
        tabs.findViewById<View>(101)!!.performClick()
        val buildingTab = tabs.findViewById<View>(R.id.fr_amenities_reservations_container)!!
        val space = server.backend.amenitySpaces[0].asJsonObject.get("name").asString
        repeat(100) { if (space !in texts(buildingTab)) Launcher.idle() }
        cardOf(buildingTab.findViewById(R.id.amenity_list_recycler)!!, space)!!.performClick()
        val details = Launcher.start(Launcher.nextStarted(tabs)!!).get()
        val guests = tabs.resources.getQuantityString(R.plurals.amenity_page_max_guests, 10, 10)
        shows(details) { guests in it }
        ComposeNodes.click(details, tabs.getString(R.string.amenity_page_reserve_amenity))
        val upTo = tabs.getString(R.string.select_date_duration_up_to, "")
        shows(details) { texts -> texts.any { it.startsWith(upTo) } }
        click(clickables(details).filter { node -> textsOf(node).any { it.startsWith(upTo) } }[1])
        ComposeNodes.click(details, tabs.getString(R.string.next))
        shows(details) { tabs.getString(R.string.review) in it }
        click(clickables(details).first { node -> textsOf(node).any { " - " in it } })
        ComposeNodes.click(details, tabs.getString(R.string.review))
        shows(details) { tabs.getString(R.string.reservation_submit_request) in it }
        ComposeNodes.click(details, tabs.getString(R.string.reservation_submit_request))
        repeat(100) { if (server.backend.reservations.isEmpty) Launcher.idle() }
        val reservation = server.backend.reservations[0].asJsonObject
        val goDetails = tabs.getString(R.string.reservation_result_go_details)
        repeat(100) { if (runCatching { window(goDetails) }.isFailure) Launcher.idle() }
        ComposeNodes.click(window(goDetails), goDetails)
        val detailScreen = Launcher.start(Launcher.nextStarted(details)!!)
        val detail = detailScreen.get() as ComponentActivity
        val page = detail.window.decorView
        repeat(100) { if (tabs.getString(R.string.reservation_policies) !in texts(page)) Launcher.idle() }
        clickable(page, tabs.getString(R.string.reservation_policies))!!.performClick()
        Launcher.idle()
        val rules = server.backend.amenitySpaces[0].asJsonObject.getAsJsonObject("resource").getAsJsonObject("attributes")
            .getAsJsonArray("policies")[0].asJsonObject
        clickable(page, rules.get("name").asString)!!.performClick()
        assertEquals(rules.get("url").asString, Launcher.nextStarted(detail)!!.dataString)
        detail.onBackPressedDispatcher.onBackPressed()
        Launcher.idle()
        clickable(page, tabs.getString(R.string.payment))!!.performClick()
        Launcher.idle()
        assertTrue(tabs.getString(R.string.reservation_payment_contact_1) in texts(page))
        detail.onBackPressedDispatcher.onBackPressed()
        Launcher.idle()
        // Turned, the booking's details stay open and start no other screen.
        detailScreen.recreate()
        Launcher.idle()
        assertNull(shadowOf(detail.application).nextStartedActivity)
        // Leaving the booking's details hands on to the tabs, on the reservation list.
        (detailScreen.get() as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        detailScreen.pause().stop().destroy()
        tabsScreen.pause().newIntent(Launcher.nextStarted(detail)!!).resume()
        fun booked() = buildingTab.findViewById<View>(R.id.reservation_recycler)?.let { cardOf(it, space) }
        fun guestsAdded(count: Int) = tabs.resources.getQuantityString(R.plurals.reservation_guests_added, count, count)
        fun counts(count: Int) = repeat(100) { if (guestsAdded(count) !in booked()?.let { texts(it) }.orEmpty()) Launcher.idle() }
            .also { assertTrue(guestsAdded(count) in texts(booked()!!)) }
        counts(0)
        // The filters: the booking is to come, so the past ones leave it out and all of them have it.
        buildingTab.findViewById<View>(R.id.completed_list_chip)!!.performClick()
        repeat(20) { Launcher.idle() }
        assertNull(booked())
        buildingTab.findViewById<View>(R.id.all_list_chip)!!.performClick()
        repeat(100) { if (booked() == null) Launcher.idle() }
        booked()!!.performClick()
        val opened = Launcher.nextStarted(tabs)!!
        assertEquals(ReservationDetailRootActivity::class.java.name, opened.component!!.className)
        assertEquals(reservation.get("id").asString, opened.getParcelableExtra<BmxReservation>("reservation")!!.id)
        val fromList = Launcher.start(opened)
        guestsAndPass(fromList.get() as ComponentActivity, reservation.get("id").asString)
        // Turned on the booking's guests, the booking's details stay open and count its one guest.
        clickable(fromList.get().window.decorView, tabs.getString(R.string.guests_and_activity_title))!!.performClick()
        repeat(100) { if ("bo@example.com" !in texts(fromList.get().window.decorView)) Launcher.idle() }
        fromList.recreate()
        val oneGuest = tabs.resources.getQuantityString(R.plurals.reservation_guests_max_capacity, 10, 1, 10)
        repeat(100) { if (oneGuest !in texts(fromList.get().window.decorView)) Launcher.idle() }
        assertTrue(oneGuest in texts(fromList.get().window.decorView))
        // The resident goes up from the booking's details, back to the list.
        viewOf(viewOf(fromList.get().window.decorView, Toolbar::class.java)!!, ImageButton::class.java)!!.performClick()
        fromList.pause().stop().destroy()
        counts(1)
    }

    /**
     * The booking's guests and its pass: it has no guests; two added from the sheet, one typed and one picked from the
     * phone's contacts, which the sheet lists and searches, are kept on the booking's key chain, each with its key; one
     * removed is gone; an opening with the other's key shows in the activity; the pass's instructions, changed, are
     * kept and show again when its settings are reopened.
     */
    private fun guestsAndPass(detail: ComponentActivity, id: String) {
        val page = detail.window.decorView
        fun reservation() = server.backend.reservations.map { it.asJsonObject }.first { it.get("id").asString == id }.getAsJsonObject("attributes")
        val chain = server.backend.keyChains.map { it.asJsonObject }.first { it.get("id").asString == reservation().get("keychain_id").asString }
        fun guests(): List<JsonObject> = chain.getAsJsonObject("relationships")?.getAsJsonObject("virtual_keys")?.getAsJsonArray("data")
            ?.map { link -> server.backend.virtualKeys.map { it.asJsonObject }.first { it.get("id") == link.asJsonObject.get("id") } } ?: emptyList()
        fun emails() = guests().map { it.getAsJsonObject("attributes").get("email").asString }.sorted()
        fun counted(count: Int) = detail.resources.getQuantityString(R.plurals.reservation_guests_max_capacity, 10, count, 10)
        fun count() = detail.findViewById<TextView>(R.id.guests_count_text)?.text?.toString()
        fun counts(count: Int) = repeat(100) { if (count() != counted(count)) Launcher.idle() }.also { assertEquals(counted(count), count()) }
        fun shows(text: String, view: View = page) = repeat(100) { if (text !in texts(view)) Launcher.idle() }.also { assertTrue(text in texts(view)) }
        fun instructions() = detail.findViewById<TextInputLayout>(R.id.key_settings_instructions_input)!!.editText!!
        val contacts = listOf("Bo Park" to "bo@example.com", "Cy Reed" to "cy@example.com", "Di Moss" to "di@example.com")
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, PhoneContacts(contacts))
        clickable(page, detail.getString(R.string.guests_and_activity_title))!!.performClick()
        counts(0)
        // A second tap while the sheet opens opens no second one.
        detail.findViewById<View>(R.id.add_guests_button)!!.apply { performClick(); performClick() }
        Launcher.idle()
        val sheet = ShadowDialog.getLatestDialog()
        val search = sheet.findViewById<TextInputLayout>(R.id.add_guest_search_input)!!.editText!!
        val list = sheet.findViewById<View>(R.id.contacts_recycler_view)!!
        fun listed() = texts(list).filter { name -> contacts.any { it.first == name } }
        fun lists(vararg names: String) = repeat(100) { if (listed() != names.toList()) Launcher.idle() }.also { assertEquals(names.toList(), listed()) }
        // The sheet lists the phone's contacts; a search keeps those that it names; one tapped becomes a chip, and
        // tapped again is refused.
        lists("Bo Park", "Cy Reed", "Di Moss")
        search.setText("Bo")
        lists("Bo Park")
        repeat(2) { cardOf(list, "Bo Park")!!.performClick() }
        assertEquals(listOf("Bo Park"), texts(sheet.findViewById(R.id.add_guest_chip_group)!!))
        shows(detail.getString(R.string.reservation_guest_already_added), sheet.window!!.decorView)
        search.setText("ada@example.com")
        sheet.findViewById<View>(R.id.contacts_add_recipient_button)!!.performClick()
        sheet.findViewById<Toolbar>(R.id.add_guests_toolbar)!!.menu.let { it.performIdentifierAction(it.getItem(0).itemId, 0) }
        counts(2)
        assertEquals(listOf("ada@example.com", "bo@example.com"), emails())
        assertTrue(guests().all { it.getAsJsonObject("attributes").get("pin").asString.isNotEmpty() })
        sheet.dismiss()
        shows("ada@example.com")
        (cardOf(detail.findViewById(R.id.guests_activity_recycler_view)!!, "ada@example.com") as GuestCardView).getBinding().avatarImage.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        counts(1)
        assertEquals(listOf("bo@example.com"), emails())
        // The guest opens the front door with their key's PIN; the booking's activity shows it.
        server.backend.openWithKey(guests()[0].get("id").asString, "door-1")
        viewOf(page, TabLayout::class.java)!!.getTabAt(1)!!.select()
        shows(server.backend.doors[0].asJsonObject.get("name").asString)
        detail.onBackPressedDispatcher.onBackPressed()
        Launcher.idle()
        // Gone back from the guests, their list pages went with them.
        assertTrue((detail as FragmentActivity).supportFragmentManager.fragments.none { it is GuestAndActivityListFragment })
        clickable(page, detail.getString(R.string.pass_settings))!!.performClick()
        Launcher.idle()
        instructions().setText("Ring 4B")
        detail.findViewById<View>(R.id.key_settings_save_button)!!.performClick()
        repeat(100) { if (reservation().get("visitor_instructions")?.asString != "Ring 4B") Launcher.idle() }
        assertEquals("Ring 4B", reservation().get("visitor_instructions").asString)
        repeat(20) { Launcher.idle() }
        clickable(page, detail.getString(R.string.pass_settings))!!.performClick()
        Launcher.idle()
        assertEquals("Ring 4B", instructions().text.toString())
        detail.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The building has cameras: their tab lists them from the camera service (online and offline), a search
     * keeps those whose name holds it, and a camera opens its recordings (a recording of the day found, with
     * the one before it; a date and a time picked load the file that holds that moment) and its live page, which
     * loads the camera's stream page.
     */
    private fun openTheCameras(tabs: Activity) {
        repeat(100) { if (tabs.findViewById<View>(102) == null) Launcher.idle() }
        tabs.findViewById<View>(102)!!.performClick()
        val cameras = tabs.findViewById<View>(R.id.fr_cameras_view)!!
        val names = server.backend.cameras.map { it.asJsonObject.get("name").asString }
        repeat(100) { Launcher.draw(tabs); if (!texts(cameras).containsAll(names)) Launcher.idle() }
        assertEquals(listOf(names[0], tabs.getString(R.string.online), names[1], tabs.getString(R.string.offline)),
            texts(cameras).filter { it in names || it == tabs.getString(R.string.online) || it == tabs.getString(R.string.offline) })
        val search = ComposeNodes.all(cameras).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        search.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(names[0].substring(0, 3).lowercase()))
        fun found() = texts(cameras).filter { it in names }
        repeat(100) { Launcher.draw(tabs); if (found() != listOf(names[0])) Launcher.idle() }
        assertEquals(listOf(names[0]), found())
        ComposeNodes.click(cameras, names[0])
        val previous = tabs.getString(R.string.previous)
        fun previousEnabled() = ComposeNodes.all(cameras).any { node ->
            textsOf(node) == listOf(previous) && node.config.getOrNull(SemanticsActions.OnClick) != null
                && node.config.getOrNull(SemanticsProperties.Disabled) == null
        }
        repeat(100) { Launcher.draw(tabs); if (!previousEnabled()) Launcher.idle() }
        assertTrue(previousEnabled())
        assertFalse(tabs.getString(R.string.cameras_no_recordings_available_message) in texts(cameras))
        // A moment two days back, picked with the date and time buttons: the search loads the file that holds it.
        val moment = ZonedDateTime.now(ZoneId.of(server.backend.building.get("timeZone").asString)).minusDays(2).withHour(10).withMinute(7)
        fun button(label: String) = ComposeNodes.all(cameras).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && textsOf(node).any { Regex(label).matches(it) }
        }
        click(button("[A-Z][a-z]{2} \\d{1,2}, \\d{4}"))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(moment.year, moment.monthValue - 1, moment.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The time button takes the picked day once the screen shows it (before, a time later than now's is refused).
        val day = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).format(moment)
        repeat(100) { Launcher.draw(tabs); if (day !in texts(cameras)) Launcher.idle() }
        click(button("\\d{1,2}:\\d{2}.[AP]M"))
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(moment.hour, moment.minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ComposeNodes.click(cameras, tabs.getString(R.string.search))
        val file = DateTimeFormatter.ofPattern("yyyy-MM-dd--HH-mm-ss'.mp4'").format(moment.truncatedTo(ChronoUnit.HOURS).withZoneSameInstant(ZoneOffset.UTC))
        val player = GlobalContext.get().get<PlayerHolder>().player
        fun playing() = player.currentMediaItem?.localConfiguration?.uri.toString()
        repeat(100) { Launcher.draw(tabs); if (!playing().endsWith(file)) Launcher.idle() }
        val id = server.backend.cameras[0].asJsonObject.get("id").asString
        assertEquals("https://media.entryhub.example/recordings/$id/$file", playing())
        // A recording that plays is paused when the live tab takes its place.
        player.play()
        ComposeNodes.click(cameras, tabs.getString(R.string.live))
        repeat(100) { Launcher.draw(tabs); if (viewOf(cameras, WebView::class.java) == null) Launcher.idle() }
        repeat(20) { Launcher.draw(tabs); Launcher.idle() }
        assertFalse(player.playWhenReady)
        val live = viewOf(cameras, WebView::class.java)!!
        assertTrue(shadowOf(live).lastLoadedUrl.endsWith("/camera/$id/live"))
        // Once the stream page has loaded and its script reports the stream playing (through the page's bridge, as
        // WebView calls it), a part of the page (an image) that fails to load leaves the stream shown.
        shadowOf(live).webViewClient.apply {
            onPageFinished(live, shadowOf(live).lastLoadedUrl)
            shadowOf(live).getJavascriptInterface("AndroidRtcInterface").let { it.javaClass.getMethod("onWebRtcConnected").invoke(it) }
            onReceivedError(live, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> false } as WebResourceRequest, null)
        }
        repeat(5) { Launcher.draw(tabs); Launcher.idle() }
        assertFalse(tabs.getString(R.string.connection_error) in texts(cameras))
    }

    /**
     * The account tab offers the resident's vehicles and virtual fobs; the fobs' wallet button asks Google's wallet,
     * which has none and is asked to create one, and the answer to that starts provisioning again; with a wallet, the
 * backend makes the phone's fob, whose save link the app opens, and a second pass replaces it.
     */
    private fun offerTheWalletFob(tabs: Activity) {
        tabs.findViewById<View>(R.id.action_account)!!.performClick()
        val account = tabs.findViewById<View>(R.id.fr_account)!!
        val fobs = tabs.getString(R.string.account_option_manage_virtual_fobs)
        repeat(100) { Launcher.draw(tabs); if (fobs !in texts(account)) Launcher.idle() }
        assertTrue(tabs.getString(R.string.account_option_my_vehicles) in texts(account))
        ComposeNodes.click(account, fobs)
        // The wallet button (an image) is the screen's one clickable that is not a labelled button.
        fun wallet() = ComposeNodes.all(account).firstOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && node.config.getOrNull(SemanticsProperties.Role) != Role.Button
        }
        repeat(100) { Launcher.draw(tabs); if (fobs in texts(account) || wallet() == null) Launcher.idle() }
        assertNull(ShadowLog.getLogsForTag("TapAndPayClient").firstOrNull())
        click(wallet()!!)
        repeat(20) { Launcher.idle() }
        val asked = ShadowLog.getLogsForTag("TapAndPayClient").size
        assertTrue(asked > 0)
        // The wallet app answers the create-wallet request to the tabs activity: provisioning starts again.
        shadowOf(tabs).callOnActivityResult(42069, Activity.RESULT_OK, null)
        repeat(20) { Launcher.idle() }
        assertEquals(asked + 1, ShadowLog.getLogsForTag("TapAndPayClient").size)
        // A wallet set up there, its next answer makes the phone's fob at the backend; reopened, the screen shows the pass.
        TapAndPayClient.setUpWallet("wallet-1")
        shadowOf(tabs).callOnActivityResult(42069, Activity.RESULT_OK, null)
        val first = savedFob(tabs, account, fobs)
        ComposeNodes.click(account, fobs)
        val exists = tabs.getString(R.string.manage_virtual_fobs_banner_pass_exists)
        repeat(100) { Launcher.draw(tabs); if (exists !in texts(account) || wallet() == null) Launcher.idle() }
        assertTrue(exists in texts(account))
        // A second pass: the backend's first fob is deleted before the new one is made.
        click(wallet()!!)
        assertNotEquals(first, savedFob(tabs, account, fobs))
    }

    /** The one fob that the backend keeps for the phone, once the app has opened its save link and gone back. */
    private fun savedFob(tabs: Activity, account: View, fobs: String): String {
        val saved = Launcher.nextStarted(tabs)!!
        val fob = server.backend.devices.single().asJsonObject.getAsJsonObject("virtualFob")
        assertEquals(Intent.ACTION_VIEW to fob.get("digitizationReference").asString, saved.action to saved.dataString)
        repeat(100) { Launcher.draw(tabs); if (fobs !in texts(account)) Launcher.idle() }
        assertTrue(fobs in texts(account))
        return fob.get("id").asString
    }

    /** Runs the app until [activity]'s screen shows what [check] looks for in its texts. */
    private fun shows(activity: Activity, check: (List<String>) -> Boolean) {
        repeat(100) { Launcher.draw(activity); if (!check(ComposeNodes.texts(activity))) Launcher.idle() }
        assertTrue(ComposeNodes.texts(activity).toString(), check(ComposeNodes.texts(activity)))
    }

    private fun clickables(activity: Activity): List<SemanticsNode> = ComposeNodes.all(activity)
        .filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Disabled) == null }

    private fun textsOf(node: SemanticsNode): List<String> = listOfNotNull(ComposeNodes.text(node)) + node.children.flatMap { textsOf(it) }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        Launcher.idle()
    }

    /** The window (a sheet's, a dialog's) whose Compose content shows [text]. */
    private fun window(text: String): View {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        return windows.filterIsInstance<View>().last { view ->
            runCatching { ComposeNodes.all(view).any { ComposeNodes.text(it) == text } }.getOrDefault(false)
        }
    }

    /** The view under [view] that is tapped to open what it shows as [text]. */
    private fun clickable(view: View, text: String): View? = when {
        view.isClickable && text in texts(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it), text) }
        else -> null
    }

    /** The phone's contacts provider with these people (name to email): their rows, their email rows, and the search
     *  by name (`contacts/filter/{text}`). */
    private class PhoneContacts(val people: List<Pair<String, String>>) : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                people.filter { it.first.contains(uri.pathSegments.getOrElse(2) { "" }, true) }.forEach { (name, email) ->
                    val row = mapOf("lookup" to name, "display_name" to name, "mimetype" to Email.CONTENT_ITEM_TYPE, "data1" to email)
                    addRow(projection!!.map { row[it] })
                }
            }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The first view of [type] under [view]. */
    private fun <T : View> viewOf(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewOf(view.getChildAt(it), type) }
        else -> null
    }
}
