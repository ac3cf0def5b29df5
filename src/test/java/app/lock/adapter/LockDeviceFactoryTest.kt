/*
 * Builds a LockDeviceFactory on Robolectric's BluetoothManager and a SecurityStore proxy. It then
 * checks what createPlaceholder, createUnavailable and createDevice return for remembered ids, for
 * each lock model and for an empty channel.
 */
package app.lock.adapter

import android.app.Application
import android.bluetooth.BluetoothManager
import app.channel.Channel
import app.jalnoto.Lock2
import app.lock.state.PersistedStateCompositedHaloKeypadLock
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import security.SecurityStore
import java.lang.reflect.Proxy

/** A lock that the kit remembers comes back as its model's lock, with no channel until the lock is scanned again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockDeviceFactoryTest {

    @Test
    fun rememberedLocksComeBackAsTheirModelsLocks() = runBlocking {
        val bluetooth = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!
        // A dynamic proxy returns null from every SecurityStore call.
        val store = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SecurityStore::class.java)) { _, _, _ -> null } as SecurityStore
        val factory = LockDeviceFactory(bluetooth, store, null, null)

        val keypad = factory.createPlaceholder("a1b2c3", LockModels.HALO_KEYPAD) as PersistedStateCompositedHaloKeypadLock
        assertEquals("a1b2c3", keypad.id)
        assertEquals(LockModels.HALO_KEYPAD, keypad.getShare())
        // connect reports failure in its Result rather than throwing, and the lock stays not
        // ready.
        assertTrue(keypad.connect().isFailure)
        assertFalse(keypad.isReady())

        val unite = factory.createPlaceholder("d4e5f6", LockModels.UNITE) as Lock2
        assertEquals(LockModels.UNITE, unite.getShare())
        assertTrue(unite.requestAccessCode(false).isFailure)

        // An unsupported model yields null rather than a placeholder, while createUnavailable
        // still gives a device carrying the id.
        assertNull(factory.createPlaceholder("0a0b0c", LockModels.UNSUPPORTED))
        assertEquals("0a0b0c", factory.createUnavailable("0a0b0c").id)
        // A Channel object with no behaviour of its own gives no device.
        assertNull(factory.createDevice(object : Channel {}))
    }
}
