/*
 * Builds a scan result from raw advertising bytes and checks three things. The session factory
 * picks the lock model from the advertised product id and derives the device id from the
 * advertisement. For an unsupported model it returns null.
 */
package app.ble

import android.app.Application
import android.bluetooth.BluetoothManager
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import device.LockShareAdvertisement
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.MapStorage

/** A scanned lock gets the channel of the model that it advertises, over a GATT connection to it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockSessionFactoryTest {

    private val context = RuntimeEnvironment.getApplication()

    /** A scan of a lock that advertises [productId] (Halo V2 layout: id, company 854 at 9..10, model at 11). */
    private fun scan(productId: Byte): ScanResult {
        val data = byteArrayOf(0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x56, 0x03, productId, 0, 0, 0, 0, 0)
        // Wraps the data in one manufacturer-specific structure. The length byte counts the 0xFF
        // type byte, the two bytes 0x02 0x01 and the 15 data bytes, which makes 18.
        val record = byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), 0x02, 0x01) + data
        // Called through reflection with access checks turned off, so the bytes are parsed as a
        // real scan record would be.
        val parse = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).apply { isAccessible = true }
        val device = context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice("00:11:22:33:44:55")
        // The last two arguments are the RSSI and the timestamp in nanoseconds.
        return ScanResult(device, parse.invoke(null, record) as ScanRecord, -60, 0L)
    }

    /**
     * The time provider answers 0 seconds for every device, and the remaining arguments are null
     * and zeros.
     */
    private fun session(productId: Byte) = LockSessionFactory.createSession(
        context, scan(productId),
        LockKeyManager("user", "client", MapStorage()),
        object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L },
        null, 0, 0L,
    )

    @Test
    fun aScannedLockGetsItsModelsChannel() {
        val keypad = session(LockModels.HALO_KEYPAD.productId.toByte())!!
        // The device id is the hex of the first nine manufacturer bytes, 02 01 and the seven bytes
        // 0A to 10, compared in lowercase.
        assertEquals("02010a0b0c0d0e0f10", keypad.deviceId.lowercase())
        assertEquals(LockModels.HALO_KEYPAD, (keypad.advertisingData() as LockShareAdvertisement).lockSpec())
        // An unsupported product id gives no session rather than a default channel.
        assertNull(session(LockModels.UNSUPPORTED.productId.toByte()))
    }
}
