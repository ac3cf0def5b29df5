package com.elnorel.elnorel.legacy.integration.salto.ui

import android.content.Context
import android.location.LocationManager
import android.widget.Button
import android.widget.TextView
import android.os.Looper
import backend.StandInServer
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixConstants
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixRegisterDeviceResponse
import com.elnorel.elnorel.legacy.integration.salto.model.LockStatus
import com.elnorel.elnorel.utils.PermissionChecker
import com.google.firebase.FirebaseApp
import device.AndroidKeystore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewmodel.LockViewModel

/**
 * The Salto KS key (the home tab's Salto card opens it): before it opens a lock it asks for what is
 * missing, the permissions first, then the location service, then Bluetooth; the opening hands the
 * stored mobile key to the Salto SDK.
 */
@RunWith(RobolectricTestRunner::class)
class ElsaNixKeyActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun withThePermissionsGrantedItAsksForTheLocationServiceFirst() {
        val app = RuntimeEnvironment.getApplication()
        // as the manifest's FirebaseInitProvider does when the process starts: the screen logs its view
        FirebaseApp.initializeApp(app)
        shadowOf(app).grantPermissions(*PermissionChecker().permissions())
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)

        val key = Robolectric.buildActivity(ElsaNixKeyActivity::class.java).setup().get()

        assertEquals(key.getString(R.string.activity_elsanix_key_title_location_enable), key.findViewById<TextView>(R.id.titleTV)!!.text.toString())
        assertEquals(key.getString(R.string.fragment_salto_ks_key_button_settings), key.findViewById<Button>(R.id.mainButton)!!.text.toString())
    }

    @Test
    fun theStoredMobileKeyGoesToTheSaltoSdkWhichRefusesAKeyItCannotReadOnceMore() {
        val app = RuntimeEnvironment.getApplication()
        AndroidKeystore.install()
        // the Salto KS registration and mobile key as the account's store keeps them (the store is internal to the app)
        val store = Class.forName("com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixLocalRepository")
            .getConstructor(ElsaNixConstants::class.java).newInstance(ElsaNixConstants.forCurrentAccount())
        store.javaClass.getMethod("saveMobileKey", String::class.java).invoke(store, "bm90IGEgZGlnaXRhbCBrZXk=")
        store.javaClass.getMethod("saveRegisteredDevice", ElsaNixRegisterDeviceResponse::class.java).invoke(store,
            ElsaNixRegisterDeviceResponse("", "1", "phone", "installation-1", ElsaNixRegisterDeviceResponse.Companion.Mkey("1", "1", "", "")))
        val seen = mutableListOf<LockStatus>()
        val lock = LockViewModel().apply { status().observeForever { seen += it } }

        lock.openLock(app)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(LockStatus.UNLOCKING, LockStatus.DENIED, LockStatus.UNLOCKING, LockStatus.DENIED), seen)
    }
}
