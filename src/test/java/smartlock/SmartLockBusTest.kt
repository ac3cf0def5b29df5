package smartlock

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SmartLockBusTest {

    @Test
    fun aSyncStateChangeSeenOnTheDetailsSheetReachesTheHomeTab() = runBlocking {
        val received = async(start = CoroutineStart.UNDISPATCHED) { SmartLockBus.flow().first() }

        SmartLockBus.publish("lock-1", inSync = false)

        val event = received.await()
        assertEquals("lock-1", event.lockId)
        assertFalse(event.inSync)
        assertFalse(event.userAction)
    }

    @Test
    fun aPinSyncByTheUserMarksTheLockInSync() = runBlocking {
        val received = async(start = CoroutineStart.UNDISPATCHED) { SmartLockBus.flow().first() }

        SmartLockBus.publish("lock-2", userAction = true)

        val event = received.await()
        assertEquals("lock-2", event.lockId)
        assertTrue(event.inSync)
        assertTrue(event.userAction)
    }
}
