package com.elnorel.elnorel

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.feature.hometab.HomeTabFragment
import com.elnorel.elnorel.ui.ComposeNodes
import com.elnorel.elnorel.SignInTest.Companion.cardOf
import com.elnorel.elnorel.SignInTest.Companion.swipeOpen
import com.elnorel.elnorel.SignInTest.Companion.texts
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The partner smart locks of the resident's unit (a Yale, a Lorneno and a Sollavia lock) and the
 * building's Lorneno fobs and Salto KS integration, from the home tab of the signed-in app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp")
class PartnerLocksTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    @Before
    fun phoneReady() {
        SignInTest.phoneReady()
        // Bluetooth and the location service are on; the resident let the app use them for the locks.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    }

    @After
    fun stopApp() = stopKoin()

    private val backend get() = SignInTest.server.backend

    /** A smart lock of the unit, of this brand, that opens by a swipe over Bluetooth. */
    private fun smartLock(id: String, name: String, brand: String, details: String) {
        backend.smartLocks.add(JsonParser.parseString("""{"__typename":"SmartLock","__is":["Node"],"id":"$id","name":"$name",
            "brand":"$brand","capabilities":["SWIPE_TO_OPEN"],"atUnitDoors":true,"inSync":true,"online":true,"wifiEnabled":false,
            "batteryLevel":80,"details":$details}"""))
    }

    @Test
    fun `the unit's partner locks open their details and answer a swipe`() {
        smartLock("smart-lock-1", "Yale Front Door", "yale", """{"__typename":"YaleSmartLockDetails","houseId":"house-1","lockId":"yale-lock-1","serialNumber":"Y1"}""")
        smartLock("smart-lock-2", "Lorneno Side Door", "lorneno", """{"__typename":"LornenoSmartLockDetails","deviceId":"lorneno-lock-1","siteId":"site-1"}""")
        smartLock("smart-lock-3", "Sollavia Back Door", "sollavia", "null")
        backend.lornenoLocks["lorneno-lock-1"] = 1
        backend.building.getAsJsonArray("capabilities").add("LORNENO_INTEGRATION_ENABLED")
        backend.building.getAsJsonArray("enabledIntegrations").add("ELSANIX")
        backend.roles.add(JsonParser.parseString("""{"__typename":"Role","id":"role-1","resourceId":"building-1","name":"COMMUNITY_ADMIN"}"""))
        // The Yale lock SDK's API key, which the app's remote configuration gives.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("yale_api_key" to "stand-in-yale-key"))

        val tabs = SignInTest.signIn().get() as FragmentActivity
        val homeTab = tabs.supportFragmentManager.fragments.first { it is HomeTabFragment } as HomeTabFragment
        val sheets = homeTab.childFragmentManager
        val home = tabs.findViewById<View>(R.id.fr_home)!!
        val names = backend.smartLocks.map { it.asJsonObject.get("name").asString }
        repeat(100) { if (!texts(home).containsAll(names)) Launcher.idle() }
        // Yale: the card opens the lock's details.
        cardOf(home, names[0])!!.performClick()
        repeat(40) { Launcher.idle() }
        val yaleSheet = sheets.findFragmentByTag("YaleLockDetailsBottomSheetFragment") as DialogFragment
        repeat(40) { Launcher.draw(tabs); Launcher.idle() }
        println("YALESHEET " + texts(yaleSheet.requireDialog().window!!.decorView))
        yaleSheet.dismiss()
        // Lorneno: a swipe asks for Bluetooth, then the partner lock SDK looks for the lock; none is in range.
        swipeOpen(cardOf(home, names[1])!!)
        var n = 0
        while (n < 1200 && sheets.findFragmentByTag("ConfigurableBottomSheet") == null) { Launcher.idle(); n++ }
        println("LORNENO $n idle=" + cardOf(home, names[1])!!.findViewById<View>(R.id.swipe_idle_group)!!.visibility + " tokens=" + backend.lornenoTokens.size)
        val failed = sheets.findFragmentByTag("ConfigurableBottomSheet") as DialogFragment
        println("FAILSHEET " + texts(failed.requireDialog().window!!.decorView))
        failed.dismiss()
        Launcher.idle()
        swipeOpen(cardOf(home, names[2])!!)
        n = 0
        while (n < 1200 && sheets.findFragmentByTag("ConfigurableBottomSheet") == null) { Launcher.idle(); n++ }
        println("SOLLAVIA $n idle=" + cardOf(home, names[2])!!.findViewById<View>(R.id.swipe_idle_group)!!.visibility)
        (sheets.findFragmentByTag("ConfigurableBottomSheet") as DialogFragment).dismiss()
        Launcher.idle()
        // Sollavia details: synchronize pins.
        cardOf(home, names[2])!!.performClick()
        repeat(40) { Launcher.idle() }
        println("FRAGS " + sheets.fragments.map { it.tag })
        val sollaviaSheet = sheets.findFragmentByTag("SollaviaLockDetailsBottomSheetFragment") as DialogFragment
        repeat(20) { Launcher.draw(tabs); Launcher.idle() }
        println("SOLLAVIASHEET " + texts(sollaviaSheet.requireDialog().window!!.decorView))
        ShadowChoreographer.setPaused(true)
        ComposeNodes.click(sollaviaSheet.requireDialog().window!!.decorView, tabs.getString(R.string.synchronize_pins))
        repeat(40) { if (backend.offlineUpdates.isEmpty) Launcher.idle() }
        println("OFFLINE " + backend.offlineUpdates)
        sollaviaSheet.dismiss()
        Launcher.idle()
        // Lorneno details
        cardOf(home, names[1])!!.performClick()
        repeat(40) { Launcher.idle() }
        println("FRAGS " + sheets.fragments.map { it.tag })
        (sheets.findFragmentByTag("LornenoLockDetailsBottomSheetFragment") as DialogFragment).let { f -> repeat(10) { Launcher.idle() }; println("LORNENOSHEET " + texts(f.requireDialog().window!!.decorView)); f.dismiss() }
        Launcher.idle()
        // Fob tile
        println("HOME " + texts(home))
        ComposeNodes.click(SignInTest.composeOf(home, tabs.getString(R.string.shortcut_lorneno_fob))!!, tabs.getString(R.string.shortcut_lorneno_fob))
        val fob = Launcher.start(Launcher.nextStarted(tabs)!!).get()
        repeat(100) { Launcher.idle(); Launcher.draw(fob) }
        println("FOB " + ComposeNodes.texts(fob))
        fun step(label: String) { ComposeNodes.click(fob, label); repeat(60) { Launcher.idle(); Launcher.draw(fob) }; println("FOB " + ComposeNodes.texts(fob)) }
        step("Robin Resident")
        step(tabs.getString(R.string.lorneno_fob_new_fob))
        repeat(200) { if (tabs.getString(R.string.lorneno_fob_select_locks) !in ComposeNodes.texts(fob)) { Launcher.idle(); Launcher.draw(fob) } }
        println("FOBP " + ComposeNodes.texts(fob) + " " + ComposeNodes.all(fob).size)
        step(tabs.getString(R.string.lorneno_fob_select_locks))
        // Salto
        ShadowChoreographer.setPaused(false)
        val integrations = Launcher.start(android.content.Intent(tabs, com.elnorel.elnorel.feature.legacy.integration.ui.IntegrationListActivity::class.java).putExtra("show_integration_settings", "SALTO_KS")).get()
        repeat(20) { Launcher.draw(integrations); Launcher.idle() }
        println("SALTO " + texts(integrations.window.decorView))
        val key = Launcher.start(android.content.Intent(tabs, com.elnorel.elnorel.legacy.integration.salto.ui.ElsaNixKeyActivity::class.java)).get()
        repeat(20) { Launcher.idle() }
        println("KEY " + texts(key.window.decorView))
    }
}
