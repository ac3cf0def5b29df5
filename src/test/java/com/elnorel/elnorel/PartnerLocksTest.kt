package com.elnorel.elnorel

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.SignInTest.Companion.cardOf
import com.elnorel.elnorel.SignInTest.Companion.composeOf
import com.elnorel.elnorel.SignInTest.Companion.swipeOpen
import com.elnorel.elnorel.SignInTest.Companion.texts
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.ui.ComposeNodes
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonParser
import com.sollavia.sdk.SollaviaSDK
import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.StartDelegate
import com.sollavia.sdk.core.responses.SynchronizeDelegate
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.StartResponse
import com.sollavia.sdk.domain.response.SynchronizationResponse
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The partner smart locks of the resident's unit (a Yale, a Lorneno and a Sollavia lock) and the
 * building's Lorneno fobs, from the home tab of the signed-in app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp", instrumentedPackages = ["com.elnorel.elnorel.PartnerLocksTest"])
class PartnerLocksTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    private val backend get() = SignInTest.server.backend

    /** The unit has a Yale, a Lorneno and a Sollavia lock, and the building uses Lorneno's locks; Bluetooth and location are on. */
    @Before
    fun phoneReady() {
        SignInTest.phoneReady()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        smartLock("smart-lock-1", "Yale Front Door", "yale", """{"__typename":"YaleSmartLockDetails","houseId":"house-1","lockId":"yale-lock-1","serialNumber":"Y1"}""")
        smartLock("smart-lock-2", "Lorneno Side Door", "lorneno", """{"__typename":"LornenoSmartLockDetails","deviceId":"lorneno-lock-1","siteId":"site-1"}""")
        smartLock("smart-lock-3", "Sollavia Back Door", "sollavia", "null")
        backend.user.addProperty("hasSollaviaSmartLock", true)
        backend.lornenoLocks["lorneno-lock-1"] = 1
        backend.building.getAsJsonArray("capabilities").add("LORNENO_INTEGRATION_ENABLED")
        // The resident runs the building too, so the home tab offers the fob tile.
        backend.roles.add(JsonParser.parseString("""{"__typename":"Role","id":"role-1","resourceId":"building-1","name":"COMMUNITY_ADMIN"}"""))
    }

    @After
    fun stopApp() = stopKoin()

    /** A smart lock of the unit, of this brand, that opens by a swipe over Bluetooth. */
    private fun smartLock(id: String, name: String, brand: String, details: String) {
        backend.smartLocks.add(JsonParser.parseString("""{"__typename":"SmartLock","__is":["Node"],"id":"$id","name":"$name",
            "brand":"$brand","capabilities":["SWIPE_TO_OPEN"],"atUnitDoors":true,"inSync":true,"online":true,"wifiEnabled":false,
            "batteryLevel":80,"details":$details}"""))
    }

    /** The Sollavia lock SDK, which can't run here (see the README): it answers each call at once and records what was called. */
    private val sdkCalls = CopyOnWriteArrayList<String>()
    private val sdk = Proxy.newProxyInstance(SollaviaSDK::class.java.classLoader, arrayOf(SollaviaSDK::class.java)) { _, method, args ->
        sdkCalls += method.name + args.orEmpty().filterIsInstance<String>().joinToString(",", "(", ")")
        when (method.name) {
            "start" -> (args[1] as StartDelegate).startComplete(StartResponse.Success())
            "isRegistered" -> sdkCalls.any { it.startsWith("confirmRegister") }
            "initRegister" -> (args[2] as InitRegisterDelegate).initRegisterComplete(RegisterResponse.Success)
            "confirmRegister" -> (args[1] as ConfirmRegisterDelegate).confirmRegisterComplete(RegisterResponse.Success)
            "synchronize" -> (args[0] as SynchronizeDelegate).synchronizeComplete(SynchronizationResponse.Success())
            "getAllKeys" -> listOf(Any())
            else -> null
        }
    } as SollaviaSDK

    private fun homeTab(): Pair<FragmentActivity, View> {
        val tabs = SignInTest.signIn().get() as FragmentActivity
        assertEquals(TabActivity::class.java, tabs.javaClass)
        val home = tabs.findViewById<View>(R.id.fr_home)!!
        val names = backend.smartLocks.map { it.asJsonObject.get("name").asString }
        repeat(100) { if (!texts(home).containsAll(names)) Launcher.idle() }
        return tabs to home
    }

    @Test
    fun `the unit's partner locks open their details and answer a swipe, and the fob screen offers them`() {
        val (tabs, home) = homeTab()
        val sheets = tabs.supportFragmentManager.findFragmentByTag("HomeTabFragment")!!.childFragmentManager
        fun sheet(tag: String) = sheets.findFragmentByTag(tag) as DialogFragment?
        // Each lock's card shows its name.
        for (lock in listOf("Yale Front Door", "Lorneno Side Door", "Sollavia Back Door"))
            assertTrue(ArrayList<View>().also { cardOf(home, lock)!!.findViewsWithText(it, lock, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty())
        // The Yale lock's card opens its details.
        cardOf(home, "Yale Front Door")!!.performClick()
        repeat(40) { if (sheet("YaleLockDetailsBottomSheetFragment") == null) Launcher.idle() }
        sheet("YaleLockDetailsBottomSheetFragment")!!.dismiss()
        // A swipe on the Yale card, whose lock SDK isn't started here, opens the lock through the backend.
        swipeOpen(cardOf(home, "Yale Front Door")!!)
        repeat(100) { if (backend.doorReleases.isEmpty) Launcher.idle() }
        assertEquals("smart-lock-1", backend.doorReleases[0].asJsonObject.getAsJsonObject("device").get("id").asString)
        // A swipe on the Lorneno card asks for Bluetooth, then the partner lock SDK (with the backend's token for the lock
        // cloud) looks for the lock, which is out of range: the unlock failed sheet shows and the card is back to its swipe.
        // The Sollavia card's swipe goes the same way and fails at once, as it has no Lorneno lock's ids.
        for (lock in listOf("Lorneno Side Door", "Sollavia Back Door")) {
            swipeOpen(cardOf(home, lock)!!)
            repeat(1200) { if (sheet("ConfigurableBottomSheet") == null) Launcher.idle() }
            sheet("ConfigurableBottomSheet")!!.dismiss()
            Launcher.idle()
            assertEquals(View.VISIBLE, cardOf(home, lock)!!.findViewById<View>(R.id.swipe_idle_group)!!.visibility)
        }
        assertEquals(1, backend.lornenoTokens.size)
        // The Sollavia lock's details synchronize its pins: the backend keeps the request for the lock.
        cardOf(home, "Sollavia Back Door")!!.performClick()
        repeat(40) { if (sheet("SollaviaLockDetailsBottomSheetFragment") == null) Launcher.idle() }
        val sollavia = sheet("SollaviaLockDetailsBottomSheetFragment")!!
        repeat(20) { Launcher.draw(tabs); Launcher.idle() }
        ShadowChoreographer.setPaused(true)
        ComposeNodes.click(sollavia.requireDialog().window!!.decorView, tabs.getString(R.string.synchronize_pins))
        repeat(40) { if (backend.offlineUpdates.isEmpty) Launcher.idle() }
        assertEquals("smart-lock-3", backend.offlineUpdates.single().asJsonObject.get("deviceId").asString)
        sollavia.dismiss()
        Launcher.idle()
        // The Sollavia card's enable tap to unlock: the backend makes the resident's mobile credential, which the enable
        // sheet hands to the lock SDK (with its project's settings) to register this phone with.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("sollavia_mobile_app_id" to "7", "sollavia_user_name" to "app",
            "sollavia_password" to "secret", "sollavia_server_url" to "http://127.0.0.1:1/", "sollavia_project_id" to "3"))
        GlobalContext.get().get<SollaviaProvider>().sdkFactory = { sdk }
        val enable = tabs.getString(R.string.smart_lock_button_enable_tap_to_unlock)
        ArrayList<View>().also { cardOf(home, "Sollavia Back Door")!!.findViewsWithText(it, enable, View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        repeat(200) { if ("activateAllKeys()" !in sdkCalls) Launcher.idle() }
        val credential = backend.mobileCredentials["sollavia"]!!
        assertTrue(sdkCalls.containsAll(listOf("initRegister(${credential["credentialIdentifier"].asString})",
            "confirmRegister(${credential["verificationToken"].asString})", "activateAllKeys()")))
        // Enabled, the card offers tap to unlock.
        val ready = tabs.getString(R.string.smart_lock_button_tap_to_unlock)
        repeat(100) { if (ready !in texts(cardOf(home, "Sollavia Back Door")!!)) Launcher.idle() }
        assertTrue(ready in texts(cardOf(home, "Sollavia Back Door")!!))
        // Enabled, the details' Synchronize activity asks to take the lock's audit logs offline: the backend keeps the request.
        cardOf(home, "Sollavia Back Door")!!.performClick()
        repeat(40) { if (sheet("SollaviaLockDetailsBottomSheetFragment") == null) Launcher.idle() }
        val details = sheet("SollaviaLockDetailsBottomSheetFragment")!!
        repeat(20) { Launcher.draw(tabs); Launcher.idle() }
        ComposeNodes.click(details.requireDialog().window!!.decorView, tabs.getString(R.string.synchronize_activity))
        repeat(40) { if (backend.offlineAuditLogs.isEmpty) Launcher.idle() }
        assertEquals(listOf("smart-lock-3", credential["credentialIdentifier"].asString),
            backend.offlineAuditLogs.single().asJsonObject.let { listOf(it["deviceId"].asString, it["identifier"].asString) })
        details.dismiss()
        Launcher.idle()
        // The fob tile opens the fob screen, which lists the building's tenants (installer API).
        ComposeNodes.click(composeOf(home, tabs.getString(R.string.shortcut_lorneno_fob))!!, tabs.getString(R.string.shortcut_lorneno_fob))
        val fob = Launcher.start(Launcher.nextStarted(tabs)!!).get()
        fun shown(text: String) = text in ComposeNodes.texts(fob)
        fun until(text: String) {
            var frames = 0
            do { Launcher.idle(); Launcher.draw(fob) } while (++frames < 200 && !shown(text))
        }
        until("Robin Resident")
        ComposeNodes.click(fob, "Robin Resident")
        until(tabs.getString(R.string.lorneno_fob_new_fob))
        ComposeNodes.click(fob, tabs.getString(R.string.lorneno_fob_new_fob))
        // A new fob for the tenant is programmed for the tenant's Lorneno locks, which are chosen among the locks listed.
        val selected = tabs.resources.getQuantityString(R.plurals.lorneno_fob_selected_locks, 1, 1)
        until(selected)
        ComposeNodes.click(fob, selected)
        until("Lorneno Side Door")
        assertTrue(shown("Lorneno Side Door"))
    }
}
