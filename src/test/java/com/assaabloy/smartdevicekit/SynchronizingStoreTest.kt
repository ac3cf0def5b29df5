/*
 * Checks that SynchronizingStoreImpl, over the Android-backed StorageInterface, keeps each
 * device's global index and general counter per user. An unset value is null, saved values read
 * back, and after userId changes the first user's values are not seen.
 */
package com.assaabloy.smartdevicekit

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.assaabloy.smartdevicekit.shared.services.synchronization.SynchronizingStoreImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import storage.StorageInterface

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SynchronizingStoreTest {

    @Test
    fun keepsTheIndexesOfEachDevicePerUser() {
        val storage = StorageInterface(RuntimeEnvironment.getApplication())
        val store = SynchronizingStoreImpl("u1", "c1", storage)
        assertNull(store.getGlobalIndex("D1"))
        // 4294967295 is UInt.MAX_VALUE, so the full unsigned range must survive storage.
        store.setGlobalIndex("D1", 4294967295u)
        store.setGeneralCounter("D1", 7u)
        assertEquals(4294967295u, store.getGlobalIndex("D1"))
        assertEquals(7u, store.getGeneralCounter("D1"))
        store.userId = "u2"
        assertNull(store.getGlobalIndex("D1"))
    }
}
