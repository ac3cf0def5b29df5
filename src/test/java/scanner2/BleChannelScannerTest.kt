/*
 * Runs BleChannelScanner against Robolectric's Bluetooth shadows. After granting scan and connect
 * permissions, the test opens a channel, starts scanning and pushes a handcrafted scan result
 * straight into the callback the scanner registered. The first PeripheralEvent on the channel must
 * be a BlePeripheralBase whose device id and lock model come from that record, and the scanner is
 * stopped and the scope cancelled at the end.
 */
package scanner2

import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import app.ble.session.BlePeripheralBase
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import device.LockShareAdvertisement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import scan.PeripheralEvent
import testing.MapStorage

/** The device kit's scanner: a lock's advertisement that the BLE scan reports reaches its channel as the lock's model's channel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleChannelScannerTest {

    @Test
    fun aScannedLockReachesTheChannelAsItsModelsChannel() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        // Unconfined runs the launched collection at once up to its first suspension, so the
        // channel is already being collected before start and before any result arrives.
        val scope = CoroutineScope(Dispatchers.Unconfined + Job())
        val store = LockKeyManager("user", "client", MapStorage())
        val scanner = BleChannelScanner(context, scope, store,
            object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L }, null, 0, 0L)
        var seen: PeripheralEvent? = null
        // first() stops collecting after one event, so only the first reported peripheral is kept.
        scope.launch { seen = scanner.openChannel().first() }
        assertTrue(scanner.start())

        // A Halo keypad lock's advertisement (Halo V2 layout: id, company 854 at 9..10, model at 11).
        val data = byteArrayOf(0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x56, 0x03, LockModels.HALO_KEYPAD.productId.toByte(), 0, 0, 0, 0, 0)
        // Wraps the payload as one advertising structure: a length byte that counts the type byte
        // and everything after it, hence data.size plus 3 for the type and the two bytes 0x02
        // 0x01, then type 0xFF for manufacturer-specific data.
        val bytes = byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), 0x02, 0x01) + data
        // ScanRecord.parseFromBytes is hidden from the public API, so reflection is used to turn
        // the raw bytes into a record.
        val record = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        // single() also requires that start registered exactly one scan callback, which then
        // receives the result as if the platform had reported it.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(1, ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0L))
        shadowOf(Looper.getMainLooper()).idle()

        val lock = seen as BlePeripheralBase
        // The expected id is the hex of the two bytes after the type byte, 02 and 01, followed by
        // the first seven data bytes.
        assertEquals("02010a0b0c0d0e0f10", lock.deviceId.lowercase())
        assertEquals(LockModels.HALO_KEYPAD, (lock.advertisingData() as LockShareAdvertisement).lockSpec())
        scanner.stop()
        scope.cancel()
    }
}
