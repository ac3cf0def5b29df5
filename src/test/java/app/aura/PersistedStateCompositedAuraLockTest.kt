/*
 * Builds an Aura lock that has only a system state reader among its controllers, then checks that
 * reading the state goes through that reader. A connect without a controller has to fail with
 * NOT_INITIALIZED, and the lock must report that it is not ready.
 */
package app.aura

import app.holder.BleChannelHolder
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import system.SystemStateReadable
import u3.GeneralError

/** The Aura lock runs each operation through its controller, and answers NOT_INITIALIZED for one it lacks. */
class PersistedStateCompositedAuraLockTest {

    @Test
    fun anOperationGoesToItsControllerOrFailsAsNotInitialized() = runBlocking {
        val state = object : SystemStateReadable {
            // A fixed answer, so the assertion can tell that the lock passed on its reader's
            // result.
            override suspend fun readSystemState() = Result.success<Any?>("locked")
        }
        // The reader is the fourteenth argument, so any change to the constructor's parameter
        // order means changing this call.
        val lock = PersistedStateCompositedAuraLock(
            "aura-1", DeviceType.LOCK, emptyFlow<Any>(), null, BleChannelHolder(), null,
            null, null, null, null, null, null, null, state, null,
            null, null, null, null, null, null, null, null,
        )

        assertEquals("locked", lock.readSystemState().getOrThrow())
        // With no controller for connect, the result holds a DKErrorV2 whose message names the
        // operation.
        val error = lock.connect().exceptionOrNull() as DKErrorV2
        assertEquals(GeneralError.NOT_INITIALIZED, error.code)
        assertEquals("connect Not Initialize Exception", error.message)
        assertFalse(lock.isReady())
    }
}
