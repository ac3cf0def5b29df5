package com.elnorel.elnorel

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.graphics.drawable.BitmapDrawable
import android.widget.CheckBox
import android.widget.ImageView
import android.app.DatePickerDialog
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.databinding.SetUpMfaDialogBinding
import app.support.getTabViewModel
import backend.StandInServer
import widgets.DividerItemDecoration
import com.elnorel.elnorel.constant.RemoteConfigParams
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel
import com.elnorel.elnorel.feature.amenity.details.AmenityDetailsViewModel
import com.elnorel.elnorel.feature.amenity.reservation.AmenityReservationSharedViewModel
import com.elnorel.elnorel.feature.amenity.reservation.BookingSharedUiEvent
import com.elnorel.elnorel.feature.amenity.reservation.BookingSharedViewState.MonthLoadState
import com.elnorel.elnorel.feature.amenity.reservation.BookingSharedViewState.SubmissionState
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.feature.door_activity.IntercomActivity
import com.elnorel.elnorel.feature.legacy.auth.registration.FirstTimeUserActivity
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.legacy.keys.KeyChainDetailsActivity
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui.ExpiredDeliveryPassActivity
import com.elnorel.elnorel.feature.legacy.recent.DoorViewerActivity
import com.elnorel.elnorel.feature.legacy.recent.calls.ui.CallViewerActivity
import com.elnorel.elnorel.feature.legacy.recent.messages.MessageDetailsFragment
import com.elnorel.elnorel.feature.onboarding.keypad.KeyPadOnBoardingActivity
import com.elnorel.elnorel.feature.thermostat.thermostat_temperature.ThermostatTemperatureEvent
import com.elnorel.elnorel.feature.thermostat.thermostat_temperature.ThermostatTemperatureViewModel
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixConstants
import com.elnorel.elnorel.legacy.integration.salto.ui.ElsaNixKeyActivity
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.ui.ComposeNodes
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import device.AndroidKeystore
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import permissions.PermissionSets
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import app.prefs.AppSessionPrefs
import com.elnorel.elnorel.feature.legacy.rate.ui.RateAppFragment

/**
 * The sign-in job: from the intro's SIGN IN, the resident signs in with the stand-in's account on
 * the accounts server's page (AppAuth, in the phone's browser), and the app opens the home tabs;
 * a later start of the signed-in app goes to them too. The jobs of a signed-in resident follow
 * (the tabs, their onboarding, the account), then, signed out, the register sheet.
 *
 * The app keeps some state for its process's life (e.g. `PreferenceStore`'s preferences), which
 * a Robolectric sandbox outlives: this class has its own sandbox (native graphics) and one test, so that it runs as a fresh process does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInTest {

    companion object {
        lateinit var server: StandInServer
        private val jvm = System.getProperty("java.vm.name")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.start().also { it.pointAppHere() }
            // The JVM's JDBC drivers are the first sandbox's that loaded them, which another sandbox's classes may not use:
            // this sandbox's SQLite driver (the Apollo cache's) is registered too, as the app's process has it.
            Class.forName("org.sqlite.JDBC")
            AndroidKeystore.install()
            // Retrofit runs the app's callbacks on the main thread where it finds Android's VM (Dalvik),
            // as on the phone: the app's process starts with that VM name, and the test's JVM gets its own back then.
            System.setProperty("java.vm.name", "Dalvik")
        }

        class SignIn(val login: ActivityController<out Activity>, val request: Intent, val appAuth: ActivityController<out Activity>, val page: Intent)

        /** A first start to the intro, then its SIGN IN: the sign-in screen asks AppAuth, which opens the sign-in page in the browser. */
        fun openSignIn(): SignIn {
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

        /** The resident signs in with the stand-in's account from the app's first start, and the app settles on the screen that it returns. */
        fun signIn(): ActivityController<out Activity> {
            val signIn = openSignIn()
            // The resident signs in on the page; the browser opens the address that it sends it on to, which AppAuth's receiver hands back.
            val answer = Launcher.start(Browser.signIn(signIn.page.data!!, server.backend.email, server.backend.password))
            signIn.appAuth.pause().newIntent(Launcher.nextStarted(answer.get())).resume()
            val result = shadowOf(signIn.appAuth.get())
            shadowOf(signIn.login.get()).receiveResult(signIn.request, result.resultCode, result.resultIntent)
            return Launcher.settled(signIn.login)
        }

        /** The phone as the resident has it: on Wi-Fi with internet (Robolectric's default network has none), which NetworkMonitorImpl asks for; the
         *  app's process started, Retrofit on the phone's platform (see [startServer]); camera, microphone, notifications, Bluetooth (the building
         *  opens its lobby over Bluetooth) and contacts (to share keys with) allowed, so the screens ask for none. */
        fun phoneReady() {
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
            System.setProperty("java.vm.name", jvm)
            val platform = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM").apply { isAccessible = true }.get(null)
            assertEquals("retrofit2.Platform\$Android", platform.javaClass.name)
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_CONTACTS, *PermissionSets.INSTANCE.bluetoothPermissions.map { it.toString() }.toTypedArray())
        }

        /** The card of a list that shows this name. */
        fun cardOf(view: View, name: String): View? = when {
            view.parent is RecyclerView && name in texts(view) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { cardOf(view.getChildAt(it), name) }
            else -> null
        }

        /** The Compose view under [view] that shows this text. */
        fun composeOf(view: View, text: String): View? = when {
            view is ViewRootForTest && text in texts(view) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeOf(view.getChildAt(it), text) }
            else -> null
        }

        /** Slides a card's swipe control from its start to its end with the finger, as the resident opens a door. */
        fun swipeOpen(card: View) {
            val bar = card.findViewById<SeekBar>(R.id.swipe_seekbar)!!
            val down = SystemClock.uptimeMillis()
            fun touch(action: Int, x: Float) {
                bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0))
                Launcher.idle()
            }
            touch(MotionEvent.ACTION_DOWN, bar.paddingLeft.toFloat())
            for (step in 1..10) touch(MotionEvent.ACTION_MOVE, bar.width * step / 10f)
            touch(MotionEvent.ACTION_UP, bar.width.toFloat())
        }

        /** Slides the finger across [view] at the height [y] from its right to its left, as the resident swipes a row away. */
        fun swipeLeft(view: View, y: Float) {
            val down = SystemClock.uptimeMillis()
            fun touch(action: Int, x: Float) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
                Launcher.idle()
            }
            touch(MotionEvent.ACTION_DOWN, view.width * 0.95f)
            for (step in 9 downTo 0) touch(MotionEvent.ACTION_MOVE, view.width * step / 10f)
            touch(MotionEvent.ACTION_UP, 0f)
        }

        /** The texts that a view shows, its children's in order. */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(true).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    /** The app's Koin, which its Application started, ends with the test, as it ends with the process on a phone. */
    @After
    fun stopApp() = stopKoin()

    @Before
    fun phone() = phoneReady()

    @Test
    fun `signing in with the stand-in's account reaches the home tabs`() {
        server.backend.building.addProperty("suspended", true)
        val tabsScreen = signIn()
        val tabs = tabsScreen.get()
        assertEquals(TabActivity::class.java, tabs.javaClass)
        // The tabs ask the backend (GraphQL) for the resident's tenancies: the bar shows the building and unit.
        val building = tabs.findViewById<TextView>(R.id.building_name)!!
        repeat(100) { if (building.text.isEmpty()) Launcher.idle() }
        assertEquals(server.backend.building.get("name").asString, building.text.toString())
        assertEquals(server.backend.unit.get("label").asString, tabs.findViewById<TextView>(R.id.unit_label)!!.text.toString())
        // The home pane shows a card for each of the home's doors and locks (GraphQL: the tenant's access points and remote locks).
        val home = tabs.findViewById<View>(R.id.fr_home)!!
        val names = (server.backend.doors + server.backend.remoteLocks).map { it.asJsonObject.get("name").asString }
        repeat(100) { if (!texts(home).containsAll(names)) Launcher.idle() }
        assertEquals(names, texts(home).filter { it in names })
        // One divider sets the cards apart.
        val cards = cardOf(home, names[0])!!.parent as RecyclerView
        assertEquals(1, (0 until cards.itemDecorationCount).count { cards.getItemDecorationAt(it) is DividerItemDecoration })
        // A screen reader steps the unit door's swipe control before any touch: the control takes the step.
        val unitDoorBar = cardOf(home, names.last())!!.findViewById<SeekBar>(R.id.swipe_seekbar)!!
        assertTrue(unitDoorBar.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null))
        assertTrue(unitDoorBar.progress > 0)
        // The building is suspended: the home shows the suspension banner.
        val banner = tabs.getString(R.string.building_suspension_banner_message)
        repeat(100) { if (banner !in texts(home)) Launcher.idle() }
        assertTrue(banner in texts(home))
        // Signed in, the app registers the phone's push token with the backend and keeps the ids that it gives the device.
        val prefs = PreferenceManager.getDefaultSharedPreferences(tabs)
        repeat(100) { if (prefs.getString("register_device_graphql_id_on_server", null) == null) Launcher.idle() }
        val device = server.backend.devices.single().asJsonObject
        assertEquals(FirebaseMessaging.getInstance().token.result, device.getAsJsonObject("attributes").get("token").asString)
        assertEquals(device.get("id").asString, prefs.getString("register_device_id_on_server", null))
        assertEquals(device.getAsJsonObject("attributes").get("graphql_id").asString, prefs.getString("register_device_graphql_id_on_server", null))
        // The building adds a door, and the resident connects a Salto KS account (the building has that integration; its
        // tokens as the account's store keeps them): pulled down, the list reloads with the new door's card and the Salto card,
        // whose mobile key button opens the Salto KS key.
        server.backend.door("door-4", "Side Gate", "SWIPE_TO_OPEN").getAsJsonArray("accessTimes")[0].asJsonObject.addProperty("to", "00:00")
        Class.forName("com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixLocalRepository").getConstructor(ElsaNixConstants::class.java)
            .newInstance(ElsaNixConstants.forCurrentAccount()).let { it.javaClass.getMethod("saveAccessToken", OAuthResult::class.java)
                .invoke(it, OAuthResult("salto-access", "Bearer", Long.MAX_VALUE, "salto-refresh", System.currentTimeMillis())) }
        pullDown(viewOf(home, SwipeRefreshLayout::class.java)!!)
        repeat(100) { if ("Side Gate" !in texts(home) || home.findViewById<View>(R.id.salto_access_mobile_key_button) == null) Launcher.idle() }
        assertTrue("Side Gate" in texts(home))
        // A door's card opens its details with the door's access times, a row for each weekday: the front door's until 23:59,
        // the side gate's all day (midnight to midnight).
        for ((door, times) in listOf(names[0] to "12:00 AM - 11:59 PM", "Side Gate" to tabs.getString(R.string.panel_access_schedule_access_all_day))) {
            cardOf(home, door)!!.performClick()
            Launcher.idle()
            val sheet = ShadowDialog.getLatestDialog()
            repeat(100) { if (times !in texts(sheet.window!!.decorView)) Launcher.idle() }
            assertTrue(times in texts(sheet.window!!.decorView))
            sheet.dismiss()
        }
        home.findViewById<View>(R.id.salto_access_mobile_key_button)!!.performClick()
        assertEquals(ElsaNixKeyActivity::class.java.name, Launcher.nextStarted(tabs)!!.component!!.className)
        // The resident swipes the first two doors' cards open: the app asks the building's door unlock service, which opens
        // them, and each card shows its door opened.
        val opened = listOf(View.VISIBLE, View.GONE)
        fun state(door: String) = listOf(R.id.label_door_opened, R.id.error_text).map { cardOf(home, door)!!.findViewById<View>(it)!!.visibility }
        // After each opening the app asks for a rating (remote config): the sheet's "don't like" opens a support request,
        // "like" closes it, and "don't ask again" closes it for good.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(RemoteConfigParams.APP_REVIEW_REMOTE_CONFIG_KEY.paramName to true,
            RemoteConfigParams.REVIEW_MINIMUM_DOOR_COUNT.paramName to 1, RemoteConfigParams.REVIEW_MINIMUM_DAYS_COUNT.paramName to 0,
            RemoteConfigParams.REVIEW_MAX_SHOWN_COUNT.paramName to 3))
        val fragments = (tabs as FragmentActivity).supportFragmentManager
        fun rate(button: Int) {
            repeat(100) { if (fragments.findFragmentByTag("RateAppUtil") == null) Launcher.idle() }
            (fragments.findFragmentByTag("RateAppUtil") as DialogFragment).dialog!!.findViewById<View>(button)!!.performClick()
            Launcher.idle()
            assertEquals(null, fragments.findFragmentByTag("RateAppUtil"))
        }
        for ((door, button) in names.take(2).zip(listOf(R.id.btn_don_t_like, R.id.btn_like))) {
            swipeOpen(cardOf(home, door)!!)
            // Up to 14 s on the app's clock, short of the card's 15 s unlock timeout, for a slow machine.
            repeat(280) { if (state(door) != opened) Launcher.idle() }
            assertEquals(opened, state(door))
            rate(button)
        }
        (fragments.findFragmentByTag(RateAppFragment.SUPPORT_FRAGMENT_TAG) as DialogFragment).dismiss()
        assertEquals(names.take(2).reversed(), server.backend.doorReleases.map { it.asJsonObject.getAsJsonObject("accessPoint").get("name").asString })
        // The lobby's elevator card (the building lets residents call it): a swipe calls the elevator (GraphQL), which the backend keeps.
        swipeOpen(cardOf(home, tabs.getString(R.string.elevator))!!)
        repeat(100) { if (server.backend.elevatorCalls.isEmpty) Launcher.idle() }
        assertEquals("Lobby", server.backend.elevatorCalls[0].asJsonObject.getAsJsonObject("accessPoint").get("name").asString)
        rate(R.id.btn_don_t_ask_again)
        assertTrue(AppSessionPrefs().isDoNotShowAgain)
        // A launcher shortcut of a door (the tabs publish one for each door that opens by swipe) opens it through the home
        // screen widget, which asks the door unlock service and says that the door opened.
        val shortcut = tabs.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.first { it.shortLabel == names[1] }
        Launcher.start(shortcut.intent!!)
        repeat(100) { if (server.backend.doorReleases.size() < 3) Launcher.idle() }
        assertEquals(names[1], server.backend.doorReleases[0].asJsonObject.getAsJsonObject("accessPoint").get("name").asString)
        repeat(20) { if (ShadowToast.getTextOfLatestToast() != tabs.getString(R.string.panel_widget_door_opened)) Launcher.idle() }
        assertEquals(tabs.getString(R.string.panel_widget_door_opened), ShadowToast.getTextOfLatestToast())
        // The building has taken the side gate away since: its swipe is refused (the door unlock service has no such door), and
        // the card shows the error, then its swipe again.
        synchronized(server.backend) { server.backend.doors.remove(3) }
        swipeOpen(cardOf(home, "Side Gate")!!)
        repeat(100) { if (state("Side Gate") != listOf(View.GONE, View.VISIBLE)) Launcher.idle() }
        assertEquals(listOf(View.GONE, View.VISIBLE), state("Side Gate"))
        repeat(100) { if (state("Side Gate") != listOf(View.GONE, View.GONE)) Launcher.idle() }
        assertTrue(cardOf(home, "Side Gate")!!.findViewById<View>(R.id.swipe_instruction_label)!!.isShown)
        // The lobby also opens over Bluetooth: with Bluetooth off its card asks for Bluetooth in place of its swipe, and with
        // Bluetooth on again it offers its swipe (the phone's Bluetooth broadcasts its state; the app may use it).
        fun bluetooth(on: Boolean) {
            BluetoothAdapter.getDefaultAdapter().run { if (on) enable() else disable() }
            tabs.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
        }
        fun lobbySwipe() = cardOf(home, "Lobby")!!.findViewById<View>(R.id.swipe_seekbar)!!.isShown
        bluetooth(false)
        repeat(100) { if (lobbySwipe()) Launcher.idle() }
        assertTrue(tabs.getString(R.string.ble_fallback_bluetooth_required_unlock_message) in texts(cardOf(home, "Lobby")!!))
        assertEquals(false, lobbySwipe())
        bluetooth(true)
        repeat(100) { if (!lobbySwipe()) Launcher.idle() }
        assertEquals(true, lobbySwipe())
        // The lobby's controller goes offline, so the door unlock service refuses its swipe: the app falls back to Bluetooth
        // with the key that the building gives this phone for its intercom, and looks for the intercom, which is not in range.
        synchronized(server.backend) { server.backend.doors[2].asJsonObject.addProperty("online", false) }
        swipeOpen(cardOf(home, "Lobby")!!)
        fun fallback() = ShadowLog.getLogs().any { "No matching BLE peripheral" in "${it.msg} ${it.throwable?.message}" }
        repeat(600) { if (!fallback()) Launcher.idle() }
        assertTrue(fallback())
        // The bar's activity button (the bell) opens the door activity (its pages: the door log, calls, messages);
        // the door log lists the opening (GraphQL: the door releases), which it hands to the door viewer.
        (tabs.findViewById<View>(R.id.icon_bell)!!.parent as View).performClick()
        val intercom = Launcher.settle(Launcher.start(Launcher.nextStarted(tabs)!!))
        assertEquals(IntercomActivity::class.java, intercom.javaClass)
        repeat(100) { Launcher.draw(intercom); if (names[0] !in texts(intercom.window.decorView)) Launcher.idle() }
        ComposeNodes.click(intercom, names[0])
        val viewer = Launcher.nextStarted(intercom)!!
        assertEquals(DoorViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(names[0], viewer.getParcelableExtra<BmxDoorRelease>("parcel_door")!!.panelName)
        // The door viewer shows the door's camera's photo of the opening (served by the stand-in's media host).
        val photo = Launcher.start(viewer).get().findViewById<ImageView>(R.id.image)!!
        repeat(100) { if (photo.drawable !is BitmapDrawable) Launcher.idle() }
        assertEquals(640, (photo.drawable as BitmapDrawable).bitmap.width)
        // The door activity's tab strip names its pages: the door log, the visitors (the building keeps visitor logs), calls, messages.
        val strip = intercom.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals(listOf(R.string.user_activity_pager_adapter_door_activity, R.string.visitor_logs_tab_title, R.string.user_activity_pager_adapter_calls_activity,
            R.string.user_activity_pager_adapter_tab_messages).map { intercom.getString(it) }, (0 until strip.tabCount).map { strip.getTabAt(it)!!.text.toString() })
        // The visitors' page lists the visitors that the front desk let in, each with how it was let in (GraphQL: the tenant's visitor logs).
        strip.getTabAt(1)!!.select()
        val approvals = listOf(R.string.visitor_logs_operator, R.string.visitor_approval_qr_key).map { intercom.getString(it) }
        repeat(100) { Launcher.draw(intercom); if (!texts(intercom.window.decorView).containsAll(approvals)) Launcher.idle() }
        assertEquals(approvals, texts(intercom.window.decorView).filter { it in approvals })
        // The calls' page lists the intercom's calls (GraphQL: the tenant's calls), a let-in visitor and a missed delivery;
        // a call opens the call viewer, which shows the intercom camera's photo of the caller.
        strip.getTabAt(2)!!.select()
        val callList = intercom.findViewById<RecyclerView>(android.R.id.list)!!
        val statuses = listOf(R.string.call_log_rv_adapter_access_granted, R.string.call_log_rv_adapter_missed_call).map { intercom.getString(it) }
        repeat(100) { if (!texts(callList).containsAll(statuses)) Launcher.idle() }
        assertEquals(statuses, texts(callList).filter { it in statuses })
        cardOf(callList, statuses[0])!!.performClick()
        val callViewer = Launcher.start(Launcher.nextStarted(intercom)!!).get()
        assertEquals(CallViewerActivity::class.java, callViewer.javaClass)
        val callPhoto = callViewer.findViewById<ImageView>(R.id.image)!!
        repeat(100) { if (callPhoto.drawable !is BitmapDrawable) Launcher.idle() }
        assertEquals(640, (callPhoto.drawable as BitmapDrawable).bitmap.width)
        // Opened with no call, the call viewer closes at once.
        assertTrue(Launcher.start(Intent(intercom, CallViewerActivity::class.java)).get().isFinishing)
        // The messages' page lists the resident's messages (GraphQL); a message opens its details.
        strip.getTabAt(3)!!.select()
        val messageList = intercom.findViewById<RecyclerView>(R.id.list)!!
        val titles = server.backend.messages.map { it.asJsonObject.get("title").asString }
        repeat(100) { if (!texts(messageList).containsAll(titles)) Launcher.idle() }
        assertEquals(titles, texts(messageList).filter { it in titles })
        cardOf(messageList, titles[0])!!.findViewById<View>(R.id.card_view)!!.performClick()
        Launcher.idle()
        val message = (intercom as FragmentActivity).supportFragmentManager.findFragmentByTag(MessageDetailsFragment.TAG)!!.requireView()
        assertTrue(server.backend.messages[0].asJsonObject.get("body").asString in texts(message))
        // A swipe to the left deletes a message at the backend (REST), and another; the list keeps the third.
        fun messageTitles() = server.backend.messages.map { it.asJsonObject.get("title").asString }
        for (title in titles.take(2)) {
            val card = cardOf(messageList, title)!!
            swipeLeft(messageList, card.top + card.height / 2f)
            repeat(100) { if (title in messageTitles() || title in texts(messageList)) Launcher.idle() }
            repeat(10) { Launcher.idle() }
        }
        assertEquals(titles.drop(2), messageTitles())
        assertEquals(titles.drop(2), texts(messageList).filter { it in titles })
        // The door log: a swipe to the left deletes the newest opening (the shortcut's) at the backend (REST).
        strip.getTabAt(0)!!.select()
        repeat(100) { Launcher.draw(intercom); if (composeOf(intercom.window.decorView, names[0]) == null) Launcher.idle() }
        val doorLog = composeOf(intercom.window.decorView, names[0])!!
        val newest = server.backend.doorReleases[0]
        swipeLeft(doorLog, ComposeNodes.clickable(doorLog, names[1]).boundsInRoot.center.y)
        repeat(100) { if (newest in server.backend.doorReleases) Launcher.idle() }
        assertEquals(listOf(names[1], names[0]), server.backend.doorReleases.map { it.asJsonObject.getAsJsonObject("accessPoint").get("name").asString })
        // The calls: a long press selects the call let in, a tap the missed one, and the bar's delete deletes both at the backend
        // (REST); the action bar's Clear all (confirmed) deletes the answered call that is left.
        strip.getTabAt(2)!!.select()
        cardOf(callList, statuses[0])!!.performLongClick()
        cardOf(callList, statuses[1])!!.performClick()
        intercom.findViewById<View>(R.id.action_delete)!!.performClick()
        repeat(100) { if (server.backend.calls.size() > 1) Launcher.idle() }
        assertEquals(listOf("CONNECTED"), server.backend.calls.map { it.asJsonObject.get("displayStatus").asString })
        val shownCalls = statuses + intercom.getString(R.string.call_log_rv_adapter_answered_call)
        repeat(100) { if (texts(callList).filter { it in shownCalls } != shownCalls.drop(2)) Launcher.idle() }
        intercom.findViewById<View>(R.id.action_clear_all)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(100) { if (!server.backend.calls.isEmpty) Launcher.idle() }
        assertTrue(server.backend.calls.isEmpty)
        // The door activity, opened again, loads what is left: the door log without the deleted opening, no call, the third message.
        (tabs.findViewById<View>(R.id.icon_bell)!!.parent as View).performClick()
        val again = Launcher.settle(Launcher.start(Launcher.nextStarted(tabs)!!))
        repeat(100) { Launcher.draw(again); if (composeOf(again.window.decorView, names[0]) == null) Launcher.idle() }
        assertEquals(listOf(names[1], names[0]), texts(composeOf(again.window.decorView, names[0])!!).filter { it in names })
        again.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(3)!!.select()
        val messagesAgain = again.findViewById<RecyclerView>(R.id.list)!!
        repeat(100) { if (titles[2] !in texts(messagesAgain)) Launcher.idle() }
        assertEquals(titles.drop(2), texts(messagesAgain).filter { it in titles })
        again.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(2)!!.select()
        val callsAgain = again.findViewById<RecyclerView>(android.R.id.list)!!
        repeat(100) { if (texts(callsAgain).any { it in shownCalls }) Launcher.idle() }
        assertEquals(emptyList<String>(), texts(callsAgain).filter { it in shownCalls })
        // The home's thermostat shortcut (the building manages smart homes) opens the unit's thermostat screen; its background
        // animates without end, so frames come only as the clock moves (paused choreographer). It shows the room's temperature
        // (the thermostat service, REST); a raised set point (its view model as Koin builds it) is stored by the thermostat.
        repeat(100) { if (tabs.getString(R.string.thermostat) !in texts(home)) Launcher.idle() }
        ComposeNodes.click(composeOf(home, tabs.getString(R.string.thermostat))!!, tabs.getString(R.string.thermostat))
        ShadowChoreographer.setPaused(true)
        val thermostat = Launcher.start(Launcher.nextStarted(tabs)!!)
        val current = server.backend.thermostat.getAsJsonObject("currentState")
        val temperature = tabs.getString(R.string.format_current_temperature_fahrenheit, current.get("indoorTemperature").asInt)
        repeat(100) { if (temperature !in texts(thermostat.get().window.decorView)) Launcher.idle() }
        assertTrue(temperature in texts(thermostat.get().window.decorView))
        val setPoint = current.get("heatSetpoint").asDouble
        GlobalContext.get().get<ThermostatTemperatureViewModel> { parametersOf(thermostat.get().intent.getStringExtra("building_id"),
            thermostat.get().intent.getStringExtra("unit_id")) }.handleEvent(ThermostatTemperatureEvent.OnClickRaiseTemperature)
        repeat(100) { if (current.get("heatSetpoint").asDouble == setPoint) Launcher.idle() }
        assertEquals(setPoint + 1, current.get("heatSetpoint").asDouble, 0.0)
        thermostat.pause().stop().destroy()
        ShadowChoreographer.setPaused(false)
        // The building tab (the building takes amenity reservations) lists its amenity spaces (GraphQL); a space opens its
        // details (AmenityActivity), whose view model reads the space (REST). The resident books it through the booking view
        // model that the details' Reserve opens: the first free day (the month's reservable times, REST), its first free half
        // hour, the request; the backend keeps the reservation.
        tabs.findViewById<View>(101)!!.performClick()
        val buildingTab = tabs.findViewById<View>(R.id.fr_amenities_reservations_container)!!
        val space = server.backend.amenitySpaces[0].asJsonObject.get("name").asString
        repeat(100) { if (space !in texts(buildingTab)) Launcher.idle() }
        cardOf(buildingTab.findViewById<View>(R.id.amenity_list_recycler)!!, space)!!.performClick()
        val amenityId = Launcher.nextStarted(tabs)!!.getStringExtra("amenity_id")!!
        val spaceDetails = GlobalContext.get().get<AmenityDetailsViewModel> { parametersOf(amenityId) }
        repeat(100) { if (spaceDetails.state.value.amenity == null) Launcher.idle() }
        assertEquals(space, spaceDetails.state.value.amenity!!.name)
        val booking = GlobalContext.get().get<AmenityReservationSharedViewModel> { parametersOf(amenityId) }
        repeat(100) { if (booking.state.value.monthLoadState !is MonthLoadState.MonthLoadStateLoaded) Launcher.idle() }
        val now = System.currentTimeMillis()
        val day = booking.state.value.filteredDays.first { day -> day.timeSlots.any { it.isAvailable && it.start.timeInMillis > now } }
        booking.handleUiEvent(BookingSharedUiEvent.SelectDay(day))
        Launcher.idle()
        booking.handleUiEvent(BookingSharedUiEvent.ToggleTimeslot(day.timeSlots.first { it.isAvailable && it.start.timeInMillis > now }))
        Launcher.idle()
        booking.handleUiEvent(BookingSharedUiEvent.SubmitRequest)
        repeat(100) { if (booking.state.value.submissionState !is SubmissionState.SubmissionStateSuccess) Launcher.idle() }
        assertEquals(1, server.backend.reservations.size())
        // A new duration filter clears the chosen day and its chosen half hours, which the day list no longer shows.
        booking.handleUiEvent(BookingSharedUiEvent.SelectDay(day))
        Launcher.idle()
        booking.handleUiEvent(BookingSharedUiEvent.ToggleTimeslot(day.timeSlots.last { it.isAvailable && it.start.timeInMillis > now }))
        Launcher.idle()
        assertEquals(1, booking.state.value.selectedTimeslots.size)
        booking.handleUiEvent(BookingSharedUiEvent.DurationFilter(1))
        Launcher.idle()
        assertEquals(emptyList<Any>(), booking.state.value.selectedTimeslots)
        // The keys tab (the building and the resident have visitor keys) lists the resident's visitor keys that are still active (REST).
        tabs.findViewById<View>(100)!!.performClick()
        val keys = tabs.findViewById<View>(R.id.fr_vk)!!
        val keyNames = server.backend.keyChains.map { it.asJsonObject.getAsJsonObject("attributes").get("name").asString }
        repeat(100) { if (!texts(keys).containsAll(keyNames)) Launcher.idle() }
        assertEquals(keyNames, texts(keys).filter { it in keyNames })
        // A key opens its details (REST: the key chain and the keys it was shared with).
        cardOf(keys, keyNames[0])!!.performClick()
        val detailsRequest = Launcher.nextStarted(tabs)!!
        val details = Launcher.start(detailsRequest).get()
        repeat(100) { if (keyNames[0] !in texts(details.window.decorView)) Launcher.idle() }
        assertTrue(keyNames[0] in texts(details.window.decorView))
        // Its + sheet's delete deletes the key at the backend (REST): the details close, their progress gone, and the list, told
        // so, loads again from its first page, without the key.
        details.findViewById<View>(R.id.fab)!!.performClick()
        Launcher.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llDeleteKey)!!.performClick()
        val deleting = ShadowDialog.getLatestDialog()
        repeat(100) { if (!details.isFinishing) Launcher.idle() }
        assertFalse(deleting.isShowing)
        shadowOf(tabs).receiveResult(detailsRequest, shadowOf(details).resultCode, null)
        repeat(100) { if (texts(keys).filter { it in keyNames } != keyNames.drop(1)) Launcher.idle() }
        assertEquals(keyNames.drop(1), texts(keys).filter { it in keyNames })
        // The tab's + offers a visitor key: its screen keeps Create off while the key has no name; Create keeps the key at the
        // backend (REST) and opens its details, whose + sheet's "Add people" shares it with two contacts, for each of whom the
        // backend keeps a visitor key.
        keys.findViewById<View>(R.id.fab)!!.performClick()
        Launcher.idle()
        (shown(ShadowDialog.getLatestDialog().window!!.decorView, tabs.getString(R.string.obtaria))!!.parent as View).performClick()
        val newKey = Launcher.start(Launcher.nextStarted(tabs)!!).get()
        val create = newKey.findViewById<View>(R.id.bt_create_key)!!
        Launcher.idle()
        assertFalse(create.isEnabled)
        newKey.findViewById<TextView>(R.id.et_key_name)!!.text = "Plumber"
        // A full-day key, for a day that the resident picks, and a door ticked in the key's doors row.
        newKey.findViewById<View>(R.id.ll_preset_full_day)!!.performClick()
        Launcher.idle()
        newKey.findViewById<View>(R.id.tv_one_date)!!.performClick()
        val keyDay = LocalDate.now().plusDays(3)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(keyDay.year, keyDay.monthValue - 1, keyDay.dayOfMonth); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        newKey.findViewById<View>(R.id.ll_doors)!!.performClick()
        val doorsRow = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        doorsRow.findViewById<CheckBox>(R.id.checkBox)!!.run { isPressed = true; performClick() }
        Launcher.idle()
        doorsRow.listView.run { performItemClick(getChildAt(1), 1, 1) }
        doorsRow.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Launcher.idle()
        assertEquals(tabs.getString(R.string.activity_generate_key_door), newKey.findViewById<TextView>(R.id.tv_doors)!!.text.toString())
        assertTrue(create.isEnabled)
        create.performClick()
        val createdRequest = Launcher.nextStarted(newKey)!!
        // The new-key screen, which the details return to, is left without its progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val created = Launcher.start(createdRequest).get()
        assertEquals(KeyChainDetailsActivity::class.java, created.javaClass)
        assertTrue("Plumber" in texts(created.window.decorView))
        val plumber = server.backend.keyChains.last().asJsonObject
        assertEquals("Plumber", plumber.getAsJsonObject("attributes").get("name").asString)
        assertEquals("2", plumber.getAsJsonObject("relationships").getAsJsonObject("access_points").getAsJsonArray("data").single().asJsonObject.get("id").asString)
        val zone = ZoneId.of(server.backend.building.get("timeZone").asString)
        assertEquals(listOf(keyDay, keyDay), listOf("starts_at", "ends_at").map { LocalDateTime.parse(plumber.getAsJsonObject("attributes").get(it).asString)
            .atZone(ZoneId.systemDefault()).withZoneSameInstant(zone).toLocalDate() })
        created.findViewById<View>(R.id.fab)!!.performClick()
        Launcher.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llAddPeople)!!.performClick()
        val sharing = Launcher.nextStarted(created)!!
        // The resident has denied the app the contacts for good (the phone gives no rationale): the share screen asks for them,
        // and the denial, which comes at once, asks no more. The resident then allows them in the phone's settings.
        val phone = shadowOf(RuntimeEnvironment.getApplication())
        phone.denyPermissions(Manifest.permission.READ_CONTACTS)
        val share = Launcher.start(sharing).get()
        val asked = shadowOf(share).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        assertEquals("org.robolectric.permissioncontroller", phone.nextStartedActivity.`package`)
        share.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(null, phone.nextStartedActivity)
        phone.grantPermissions(Manifest.permission.READ_CONTACTS)
        share.findViewById<TextView>(R.id.etContacts)!!.text = "{Alex Visitor}<alex@example.com> {Sam Visitor}<+12125550142> "
        share.findViewById<Toolbar>(R.id.toolbar)!!.menu.getItem(0).actionView!!.performClick()
        repeat(100) { if (server.backend.virtualKeys.size() < 2) Launcher.idle() }
        assertEquals(listOf("Alex Visitor", "Sam Visitor"), server.backend.virtualKeys.map { it.asJsonObject.getAsJsonObject("attributes").get("name").asString })
        // The share screen's OK goes back to the details, which list the two; one selected, the bar's delete removes it at the backend
        // (the toast counts one), and the list loaded again keeps the other.
        repeat(100) { if (ShadowDialog.getLatestDialog() is android.app.ProgressDialog) Launcher.idle() }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(100) { if (!share.isFinishing) Launcher.idle() }
        shadowOf(created).receiveResult(sharing, shadowOf(share).resultCode, shadowOf(share).resultIntent)
        val people = created.findViewById<RecyclerView>(R.id.recyclerViewKeys)!!
        repeat(100) { if ("alex@example.com" !in texts(people)) Launcher.idle() }
        cardOf(people, "alex@example.com")!!.performLongClick()
        created.findViewById<View>(R.id.action_delete)!!.performClick()
        repeat(100) { if ("alex@example.com" in texts(people)) Launcher.idle() }
        assertEquals("1 ${created.getString(R.string.key_chain_details_activity_vk_s_removed)}", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Sam Visitor"), server.backend.virtualKeys.map { it.asJsonObject.getAsJsonObject("attributes").get("name").asString })
        assertEquals(1, people.adapter!!.itemCount)
        // Back on the tabs, the key is in the list; a long press selects it, the bar's delete (confirmed) deletes it at the backend.
        backOn(tabs)
        repeat(100) { if ("Plumber" !in texts(keys)) Launcher.idle() }
        cardOf(keys, "Plumber")!!.performLongClick()
        Launcher.idle()
        tabs.findViewById<View>(R.id.action_delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(100) { if (plumber in server.backend.keyChains) Launcher.idle() }
        assertFalse(plumber in server.backend.keyChains)
        // The + offers a delivery pass (the tenant and building have them): the backend keeps a new one, whose screen shows its
        // PIN; the resident extends it by 30 days (confirmed), to the same hour, and names it, which the backend keeps.
        keys.findViewById<View>(R.id.fab)!!.performClick()
        Launcher.idle()
        (shown(ShadowDialog.getLatestDialog().window!!.decorView, tabs.getString(R.string.fragment_home_list_delivery_pass))!!.parent as View).performClick()
        val passScreen = Launcher.start(Launcher.nextStarted(tabs)!!).get()
        val pass = server.backend.keyChains.last().asJsonObject.getAsJsonObject("attributes")
        val pin = server.backend.virtualKeys.last().asJsonObject.getAsJsonObject("attributes").get("pin").asString
        repeat(100) { if (texts(passScreen.window.decorView).none { pin in it }) Launcher.idle() }
        assertTrue(texts(passScreen.window.decorView).any { pin in it })
        val ends = LocalDateTime.parse(pass.get("ends_at").asString)
        passScreen.findViewById<View>(R.id.tvDate)!!.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(100) { if (LocalDateTime.parse(pass.get("ends_at").asString) == ends) Launcher.idle() }
        assertEquals(ends.plusDays(30), LocalDateTime.parse(pass.get("ends_at").asString))
        passScreen.findViewById<TextView>(R.id.etName)!!.text = "Parcels"
        repeat(100) { if (pass.get("name").asString != "Parcels") Launcher.idle() }
        assertEquals("Parcels", pass.get("name").asString)
        // Back on the tabs, the pass's row shows its PIN under the code's label, which has no placeholder left in it. A pass
        // that has ended is in the expired keys; it opens its screen, which lists the openings made with its key, and whose
        // delete deletes it at the backend.
        val expired = synchronized(server.backend) {
            server.backend.deliveryPass(LocalDateTime.now().minusDays(1)).also {
                server.backend.openWithKey(server.backend.virtualKeys.last().asJsonObject.get("id").asString, server.backend.doors[0].asJsonObject.get("id").asString)
            }
        }
        backOn(tabs)
        repeat(100) { if (cardOf(keys, "Parcels") == null) Launcher.idle() }
        assertTrue(texts(cardOf(keys, "Parcels")!!).containsAll(listOf(tabs.getString(R.string.delivery_pass_activity_code), pin)))
        assertFalse(texts(cardOf(keys, "Parcels")!!).any { "%" in it })
        keys.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        repeat(100) { if (cardOf(keys, "Delivery Pass") == null) Launcher.idle() }
        cardOf(keys, "Delivery Pass")!!.performClick()
        val expiredScreen = Launcher.start(Launcher.nextStarted(tabs)!!).get()
        assertEquals(ExpiredDeliveryPassActivity::class.java, expiredScreen.javaClass)
        val openings = expiredScreen.findViewById<View>(R.id.doorList)!!
        repeat(100) { if (names[0] !in texts(openings)) Launcher.idle() }
        assertTrue(names[0] in texts(openings))
        expiredScreen.findViewById<View>(R.id.btDelete)!!.performClick()
        repeat(100) { if (expired in server.backend.keyChains) Launcher.idle() }
        assertFalse(expired in server.backend.keyChains)
        // The account tab greets the signed-in user by the first name that the backend keeps (GraphQL: the current user).
        tabs.findViewById<View>(R.id.action_account)!!.performClick()
        val account = tabs.findViewById<View>(R.id.fr_account)!!
        val hello = tabs.getString(R.string.account_header_hello_user, server.backend.user.get("firstName").asString)
        repeat(100) { if (hello !in texts(account)) Launcher.idle() }
        assertTrue(hello in texts(account))
        // The account tab's password form (its view model as the app's Koin builds it) asks for three of upper, lower, digit, symbol.
        val form = GlobalContext.get().get<AccountPreferencesViewModel>()
        form.validatePasswords("password 1", "password 1")
        assertEquals(true, form.passwordValidationState().value.hasRequiredCharacters())
        form.validatePasswords("password_1", "password_1")
        assertEquals(false, form.passwordValidationState().value.hasRequiredCharacters())
        // The tabs run the onboarding whenever they come back to the front. A new version of the terms is out, the resident
        // takes the intercom's calls on the phone, and has taken back the app's Bluetooth permissions, which the building's
        // doors ask for.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(RemoteConfigParams.TERMS_OF_SERVICE_LATEST_VERSION.paramName to "2026-01-01"))
        server.backend.tenant.getAsJsonObject("notificationPreference").addProperty("call", "PHONE_CALL")
        val bluetoothPermissions = PermissionSets.INSTANCE.bluetoothPermissions.map { it.toString() }.toTypedArray()
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*bluetoothPermissions)
        // The terms update: the resident agrees, and the backend keeps the version (GraphQL).
        val terms = nextOnboarding(tabsScreen, null)!!
        clickWhenShown(terms.get(), tabs.getString(R.string.acknowledge_and_agree))
        repeat(100) { if (!terms.get().isFinishing) Launcher.idle() }
        assertEquals("2026-01-01", server.backend.user.get("acknowledgedPrivacyPolicyVersion").asString)
        // The call reminder: the resident switches to the app's video calls, which the backend keeps (REST).
        val reminder = nextOnboarding(tabsScreen, terms)!!
        reminder.get().findViewById<View>(R.id.bt_witch_access)!!.performClick()
        repeat(100) { if (!reminder.get().isFinishing) Launcher.idle() }
        assertEquals("VIDEO_CALL", server.backend.user.get("contactPreference").asString)
        // Bluetooth: the resident answers "Not now", and the tabs stay in front from then on.
        val bluetooth = nextOnboarding(tabsScreen, reminder)!!
        clickWhenShown(bluetooth.get(), tabs.getString(R.string.not_now))
        assertEquals(null, nextOnboarding(tabsScreen, bluetooth))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*bluetoothPermissions)
        // The keypad onboarding (the tabs start it for a building that gains a keypad): a six-digit PIN that another resident
        // holds is refused, a free one is set and kept by the backend (REST); the bar's close button opens the cancel page, whose
        // go back returns to the onboarding and whose close closes it.
        server.backend.neighboursPins += "283946"
        val keypad = Launcher.start(Intent(tabs, KeyPadOnBoardingActivity::class.java)).get()
        val next = keypad.findViewById<TextView>(R.id.btNext)!!
        next.performClick()
        val setPin = tabs.getString(R.string.keypad_onboarding_activity_button_set_pin)
        repeat(100) { Launcher.draw(keypad); if (next.text != setPin) Launcher.idle() }
        // The system back on the PIN page goes back a page, and the onboarding stays open.
        keypad.onBackPressed()
        val setUpPin = tabs.getString(R.string.keypad_onboarding_activity_button_setup_pin)
        repeat(100) { Launcher.draw(keypad); if (next.text != setUpPin) Launcher.idle() }
        assertEquals(listOf(false, setUpPin), listOf(keypad.isFinishing, next.text.toString()))
        next.performClick()
        repeat(100) { Launcher.draw(keypad); if (next.text != setPin) Launcher.idle() }
        val pinField = keypad.findViewById<TextView>(R.id.etPin)!!
        val check = keypad.findViewById<TextView>(R.id.tvPinKeypadCheck)!!
        pinField.text = "283946"
        repeat(100) { if (check.text != tabs.getString(R.string.manage_pin_activity_this_pin_is_not_strong)) Launcher.idle() }
        assertEquals(false, next.isEnabled)
        // A PIN pasted with a leading space keeps all six digits.
        pinField.text = ""
        pinField.text = " 517382"
        assertEquals("51 73 82", pinField.text.toString())
        pinField.text = "517382"
        repeat(100) { if (!next.isEnabled) Launcher.idle() }
        next.performClick()
        repeat(100) { if (server.backend.tenant.get("pinCode").asString != "517382") Launcher.idle() }
        assertEquals("517382", server.backend.tenant.get("pinCode").asString)
        val close = ArrayList<View>().also { keypad.findViewById<View>(R.id.toolbar)!!.findViewsWithText(it, tabs.getString(R.string.cancel), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        close.single().performClick()
        val cancelPage = keypad.findViewById<View>(R.id.cancelFragmentHolder)!!
        assertEquals(View.VISIBLE, cancelPage.visibility)
        cancelPage.findViewById<View>(R.id.btSetup)!!.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(cancelPage.visibility, keypad.findViewById<View>(R.id.viewPager)!!.visibility))
        close.single().performClick()
        cancelPage.findViewById<View>(R.id.btClose)!!.performClick()
        assertTrue(keypad.isFinishing)
        // The tabs offered to set up MFA, which the backend does not require of the resident: the offer says so, and may be skipped.
        val offer = (tabs as FragmentActivity).supportFragmentManager.findFragmentByTag("SetUpMfaDialogFragment") as DialogFragment
        assertEquals(tabs.getString(R.string.mfa_dialog_not_required_description), ((offer.requireView() as ViewGroup).getChildAt(0) as TextView).text.toString())
        val offerButtons = DataBindingUtil.getBinding<SetUpMfaDialogBinding>(offer.requireView())!!
        assertEquals(View.VISIBLE, offerButtons.confirmButton.visibility)
        // The offer's Set up opens the set-up page of the accounts server; the page's redirect when it is done ends the set-up
        // screen with success. The accounts server has turned MFA on (Robolectric's WebView loads no page, so the test does),
        // and the tabs, which fetch the user again, close the offer.
        offerButtons.cancelButton.performClick()
        val setUp = Launcher.nextStarted(tabs)!!
        val mfa = Launcher.start(setUp).get()
        val page = mfa.findViewById<WebView>(R.id.webview)!!
        val done = Uri.parse(shadowOf(page).lastLoadedUrl).getQueryParameter("redirect_to")!!
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request(done)))
        assertEquals(Activity.RESULT_OK, shadowOf(mfa).resultCode)
        assertTrue(mfa.isFinishing)
        server.backend.user.getAsJsonObject("twoFactorAuthenticationConfig").addProperty("enabled", true)
        shadowOf(tabs).receiveResult(setUp, Activity.RESULT_OK, null)
        repeat(100) { if (offer.isAdded) Launcher.idle() }
        assertFalse(offer.isAdded)
        // The account's MFA switch opens the same page.
        form.toggleMfa()
        repeat(100) { if (form.intentEvent.value == null) Launcher.idle() }
        assertEquals(setUp.component, form.intentEvent.value!!.take()!!.component)
        // A tenancy that has ended: the tabs show the access-disabled screen, with its texts, when they come back (the first time,
        // the cached tenancy may still be the one that they go by). The tenancy goes on after.
        server.backend.tenant.addProperty("inactiveAfter", "2026-01-01T00:00:00Z")
        val disabled = nextOnboarding(tabsScreen, null) ?: nextOnboarding(tabsScreen, null)!!
        assertEquals("AccessDisabledActivity", disabled.get().javaClass.simpleName)
        assertEquals(listOf(tabs.getString(R.string.access_disabled_title), tabs.getString(R.string.access_disabled_message)),
            listOf(R.id.title, R.id.description).map { disabled.get().findViewById<TextView>(it)!!.text.toString() })
        assertTrue(disabled.get().findViewById<TextView>(R.id.action)!!.text.isNotBlank())
        server.backend.tenant.remove("inactiveAfter")
        disabled.pause().stop().destroy()
        tabsScreen.restart().resume()
        // The tabs fetch the tenancy again, which the next start reads from the cache first.
        repeat(100) { if (getTabViewModel(tabs).tenants.value.isNullOrEmpty()) Launcher.idle() }
        // A later start of the signed-in app goes from the splash screen straight to the tabs.
        assertEquals(TabActivity::class.java, Launcher.toFirstScreen().javaClass)
        // The account tab's sign out asks to confirm and signs the resident out: the backend removes the phone's device (REST),
        // and the next start goes to the sign-in screen.
        ComposeNodes.click(account, tabs.getString(R.string.account_preferences_sign_out))
        val signOut = Launcher.start(Launcher.nextStarted(tabs)!!)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Launcher.nextStarted(signOut.get())
        repeat(100) { if (!server.backend.devices.isEmpty) Launcher.idle() }
        assertTrue(server.backend.devices.isEmpty)
        val login = Launcher.toFirstScreen() as FragmentActivity
        assertEquals(LoginActivity::class.java, login.javaClass)
        // There, the register button opens the register sheet, with its texts; it refuses an entry that is no email or phone
        // number, and asks the backend about a new email, which has no account: the registration page that follows says so.
        val register = tabs.getString(R.string.login_activity_register_tab_title)
        ArrayList<View>().also { login.window.decorView.findViewsWithText(it, register, View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        repeat(100) { if (login.supportFragmentManager.findFragmentByTag("RegisterDialog") == null) Launcher.idle() }
        val sheet = (login.supportFragmentManager.findFragmentByTag("RegisterDialog") as DialogFragment).requireView()
        val entry = sheet.findViewById<TextInputLayout>(R.id.ti_email_or_phone)!!
        val field = sheet.findViewById<TextView>(R.id.tv_email_or_phone)!!
        assertTrue(listOf(sheet.findViewById<TextView>(R.id.tv_description)!!.text, entry.hint, sheet.findViewById<TextView>(R.id.bt_register)!!.text).all { !it.isNullOrBlank() })
        field.text = "not an email"
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(tabs.getString(R.string.register_fragment_email_or_phone_required), entry.error)
        // A phone number that no country's numbering knows is refused too.
        field.text = "123456789"
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(tabs.getString(R.string.register_fragment_email_or_phone_required), entry.error)
        field.text = "new.resident@example.com"
        sheet.findViewById<View>(R.id.bt_register)!!.performClick()
        val registration = Launcher.start(Launcher.nextStarted(login)!!).get()
        assertEquals(listOf("new.resident@example.com"), server.backend.registrationChecks)
        assertEquals(FirstTimeUserActivity::class.java, registration.javaClass)
        repeat(100) { if (registration.findViewById<View>(R.id.btn_return_to_sign_in) == null) Launcher.idle() }
        assertTrue(listOf(R.id.tv_title, R.id.tv_description, R.id.btn_return_to_sign_in).all { registration.findViewById<TextView>(it)!!.text.isNotBlank() })
    }

    /**
     * The tabs come back to the front ([closed], which they had opened, has finished) and run the onboarding: the screen that
     * they open next, in front of them, or null if they stay.
     */
    private fun nextOnboarding(tabs: ActivityController<out Activity>, closed: ActivityController<out Activity>?): ActivityController<out Activity>? {
        if (closed == null) tabs.pause().stop() else closed.pause().stop().destroy()
        tabs.restart().resume()
        val next = Launcher.nextStarted(tabs.get()) ?: return null
        tabs.pause().stop()
        return Launcher.start(next)
    }

    /** Clicks the Compose control of [screen] that shows [label], once it shows. */
    private fun clickWhenShown(screen: Activity, label: String) {
        repeat(100) { Launcher.draw(screen); if (label !in ComposeNodes.texts(screen)) Launcher.idle() }
        ComposeNodes.click(screen, label)
    }

    /** The browser's request of [url], as a web page's redirect makes it. */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The text view under [view] that shows this text. */
    private fun shown(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), text) }
        else -> null
    }

    /** The first view of this type under [view]. */
    private fun <T : View> viewOf(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewOf(view.getChildAt(it), type) }
        else -> null
    }

    /** The screen goes to the background under another one and comes back, as when that one closes. */
    private fun backOn(screen: Activity) {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(screen)
        instrumentation.callActivityOnStop(screen)
        instrumentation.callActivityOnRestart(screen)
        instrumentation.callActivityOnStart(screen)
        instrumentation.callActivityOnResume(screen)
    }

    /**
     * Pulls a list down from its top with the finger, as the resident refreshes it. Its spinner then slides into place
     * and, as that animation ends, the list refreshes; Robolectric runs a view's animation to its end without telling
     * the view, as the phone's frame does, so the spinner is told here.
     */
    private fun pullDown(list: SwipeRefreshLayout) {
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, list.width / 2f, y, 0))
            Launcher.idle()
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, list.height * step / 10f)
        touch(MotionEvent.ACTION_UP, list.height.toFloat())
        assertTrue(list.isRefreshing)
        val spinner = (0 until list.childCount).map { list.getChildAt(it) }.single { it !is NestedScrollView }
        repeat(20) { if (spinner.animation != null) Launcher.idle() }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }
}
