/*
 * Builds PersistedLockState with every collaborator null except, optionally, the connection
 * controller. It then calls the resumeStore functions to see which succeed and which fail with a
 * DKErrorV2 code.
 */
package app.lock

import app.lock7.PersistedLockState
import app.resume.store.resumeStoreA
import app.resume.store.resumeStoreI
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import connection.ConnectionController
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import u3.GeneralError

/** A persisted Halo touchscreen lock forwards each operation to its controller, or fails as not initialized. */
class PersistedLockStateTest {

    /**
     * The connection controller is the sixteenth constructor argument, and every other controller
     * slot is null.
     */
    private fun lock(connection: ConnectionController?) = PersistedLockState(
        "lock-1", DeviceType.LOCK, emptyFlow<Any>(), null, null, null,
        null, null, null, null, null, null, null, null, null,
        connection, null, null, null, null, null, null, null, null,
    )

    @Test
    fun operationsGoToTheirControllerOrFailAsNotInitialized() = runBlocking {
        val connection = object : ConnectionController {
            override suspend fun connect() = Result.success(Unit)
            override suspend fun disconnect() = Result.success(Unit)
        }
        assertTrue(resumeStoreA(lock(connection)).isSuccess)

        val error = resumeStoreA(lock(null)).exceptionOrNull() as DKErrorV2
        assertEquals(GeneralError.NOT_INITIALIZED, error.code)
        assertEquals("connect Not Initialize Exception", error.message)
        // resumeStoreI still fails as not initialized when only the connection controller is
        // given.
        assertEquals(GeneralError.NOT_INITIALIZED, (resumeStoreI(lock(connection)).exceptionOrNull() as DKErrorV2).code)
        // isReady is false when no connection controller is given.
        assertTrue(!lock(null).isReady())
    }
}
