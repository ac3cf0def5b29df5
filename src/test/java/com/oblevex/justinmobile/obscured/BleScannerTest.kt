/*
 * Feeds hand-made advertisement records to an AbstractBleScanner whose platform scan start and
 * stop do nothing, so onDeviceFound is the only input. A BlePermissionUtils subclass reports no
 * need for location and no permission error, and the shadow adapter is switched on, so startScan
 * goes ahead. After main-thread time passes, onSuccess must have received the device with the
 * lowest path loss among those whose record marks them usable.
 */
package com.oblevex.justinmobile.obscured

import android.app.Application
import android.bluetooth.BluetoothManager
import android.os.Looper
import com.oblevex.justinmobile.sdk.common.TechnologyVersion
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter

/** The lock scan: advertisements read for the lock's frame, and the nearest usable lock chosen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleScannerTest {

    @Test
    fun theNearestUsableLockIsChosen() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(BluetoothManager::class.java)!!
        (Shadow.extract(manager.adapter) as ShadowBluetoothAdapter).setEnabled(true)
        // The overrides make the permission check pass without granting real permissions.
        val permissions = object : BlePermissionUtils(context) {
            override fun needsLocationPermission() = false
            override fun checkPermissions(): JustinException? = null
        }
        // startPlatformScan and stopPlatformScan are empty, so no real scan runs and the test
        // supplies every result.
        val scanner = object : AbstractBleScanner(context, TechnologyVersion.V2, manager, permissions) {
            override fun startPlatformScan() {}
            override fun stopPlatformScan() {}
        }
        // Set from onSuccess; it stays null if the scan never reports a device.
        var found: ScannedDevice? = null
        scanner.startScan(10000, object : BleScanController.ScanListener {
            override fun onSuccess(device: ScannedDevice?) { found = device }
            override fun onFailure(exception: JustinException) {}
        })
        // TX power -8 dBm, then the lock's manufacturer frame: 99 01, command 1, ready and near-only
        val record = byteArrayOf(2, 0x0A, -8, 6, 0xFF.toByte(), 0x99.toByte(), 1, 1, 0, 0x02)
        scanner.onDeviceFound(-70, manager.adapter.getRemoteDevice("00:11:22:33:44:55"), record)
        scanner.onDeviceFound(-60, manager.adapter.getRemoteDevice("00:11:22:33:44:66"), record)
        // This is the strongest signal, -55, but with byte 9 cleared the lock is not usable and
        // must be skipped.
        scanner.onDeviceFound(-55, manager.adapter.getRemoteDevice("00:11:22:33:44:77"), record.copyOf().also { it[9] = 0 })
        // Advances main-looper time by 600 ms, so any work the scanner posted with a delay runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("00:11:22:33:44:66", found?.address)
        // Path loss is TX power minus RSSI: -8 - (-60) = 52. The -70 device would give 62, so the
        // lower loss wins.
        assertEquals(52, found?.pathLoss)
    }
}
