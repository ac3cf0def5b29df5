/*
 * Checks a GATT operation for a device that was never connected. It takes its id from the
 * advertising data and starts DISCONNECTED. A read fails with a DKErrorV2, and awaitSecureChannel
 * still succeeds without opening a connection.
 */
package app.ble

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.notification.AdvertisingData
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import state.ConnectionStatus
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GattOperationTest {

    @Test
    fun withoutAConnectionReadsFailAndLettingGoLeavesItDisconnected() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Robolectric's adapter gives a device object for the address with no radio behind it.
        val device = context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice("00:11:22:33:44:55")
        val lock = object : AdvertisingData { override val id = "A1B2C3" }
        val gatt = GattOperation(device, BleGattManager(context), lock, null)
        assertEquals("A1B2C3", gatt.id)
        assertEquals(ConnectionStatus.DISCONNECTED, gatt.connectionState)
        // Random UUIDs are enough, since with no connection the read fails whatever the
        // characteristic.
        val characteristic = BleCharacteristic("SystemInfo", UUID.randomUUID(), UUID.randomUUID())
        val read = runBlocking { gatt.readValue(characteristic) }
        assertTrue(read.exceptionOrNull() is DKErrorV2)
        // Waiting for the secure channel succeeds, and the state stays DISCONNECTED afterwards.
        assertTrue(runBlocking { gatt.awaitSecureChannel() }.isSuccess)
        assertEquals(ConnectionStatus.DISCONNECTED, gatt.connectionState)
    }
}
