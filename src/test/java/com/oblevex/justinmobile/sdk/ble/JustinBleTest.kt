/*
 * Checks the order of JustinBle's preconditions. The binding to JustinBleService is wired by hand
 * through the shadow application. getInstance is called first with no permissions granted, then
 * again after the permissions are granted and Bluetooth is switched off, when startUnlocking must
 * fail through its callback.
 */
package com.oblevex.justinmobile.sdk.ble

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.os.Looper
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter

/** The BLE opening's checks before any lock is looked for: permissions, then the phone's Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JustinBleTest {

    @Test
    fun anOpeningNeedsPermissionsAndBluetoothOn() {
        val app = RuntimeEnvironment.getApplication()
        // A real service built by Robolectric; its onBind binder is what bindService returns for
        // this component.
        val service = Robolectric.buildService(JustinBleService::class.java).create().get()
        // Makes any bindService to JustinBleService connect to the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, JustinBleService::class.java), service.onBind(null))
        // With none of the permissions granted, getInstance itself throws, with code 506.
        val refused = runCatching { JustinBle.getInstance(app) }.exceptionOrNull() as JustinException
        assertEquals(506, refused.errorCode)

        // The scan, connect and both location permissions are granted together, so the permission
        // check no longer fails.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The adapter is then switched off, so the next check in line fails.
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        (Shadow.extract(adapter) as ShadowBluetoothAdapter).setEnabled(false)
        var failure: Int? = null
        JustinBle.getInstance(app).startUnlocking(object : IJustinBleDigitalKeyRetriever {
            // Returns no key if asked.
            override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey? = null
        }, object : IJustinBleResultBaseCallbacks {
            override fun onFailure(ex: JustinException) { failure = ex.errorCode }
        })
        // Runs main-thread work before failure is read, since the callback may be posted there.
        shadowOf(Looper.getMainLooper()).idle()
        // With permissions granted and Bluetooth off, the code is 405, unlike the 506 for missing
        // permissions.
        assertEquals(405, failure)
    }
}
