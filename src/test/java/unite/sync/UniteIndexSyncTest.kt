package unite.sync

import android.app.Application
import app.jalnoto.UniteCounterAccessible
import app.notification.AdvertisingData
import app.notification.LockIdentity
import app.notification.WithAccessCodeNotificationCounters
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import com.assaabloy.smartdevicekit.shared.services.synchronization.SynchronizingStoreImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.MapStorage

/** Which of a Unite lock's event log slots (1..1000, circular) to read after its counter moved. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UniteIndexSyncTest {

    private val lock = object : LockIdentity {
        override val id = "unite-1"
        override val type = DeviceType.values().first()
    }

    private fun advertising(general: UInt) = object : AdvertisingData, UniteCounterAccessible {
        override val id = "unite-1"
        override val counters = WithAccessCodeNotificationCounters(general, 0u)
    }

    private fun event(index: UInt) = object : eventlog.UniteEventLog {
        override val date = java.util.Date(0)
        override val index = index
        override val subType = com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType.ManuallyLocked
        override val type = subType.parentType
        override val accessCodeUuid: String? = null
    }

    @Test
    fun theRangesFollowTheSavedIndexRoundTheCircularLog() {
        val sync = UniteIndexSync(SynchronizingStoreImpl("user", "client", MapStorage()))

        // Nothing saved: the whole log, oldest first (the slots after the counter's, then up to it).
        assertEquals(listOf(51u..1000u, 1u..50u), sync.readEventRange(lock.id, 2050).getOrThrow())
        assertTrue(sync.commandLockCounterSynced(lock, advertising(2050u)).getOrThrow())

        sync.saveGlobalIndex(lock.id, listOf(event(2030u))).getOrThrow()
        assertEquals(listOf(31u..50u), sync.readEventRange(lock.id, 2050).getOrThrow())
        // Past the log's end: the rest of the log, then from its start.
        assertEquals(listOf(31u..1000u, 1u..10u), sync.readEventRange(lock.id, 3010).getOrThrow())
        // No news, a counter behind the saved one (a reset lock) and a gap of a whole log.
        assertEquals(emptyList<UIntRange>(), sync.readEventRange(lock.id, 2030).getOrThrow())
        assertEquals(listOf(11u..1000u, 1u..10u), sync.readEventRange(lock.id, 10).getOrThrow())
        assertEquals(listOf(41u..1000u, 1u..40u), sync.readEventRange(lock.id, 3040).getOrThrow())

        // The counter as advertised is the saved index: the lock has no events to sync.
        assertTrue(!sync.commandLockCounterSynced(lock, advertising(2030u)).getOrThrow())
        assertTrue(sync.commandLockCounterSynced(lock, advertising(2031u)).getOrThrow())
    }
}
