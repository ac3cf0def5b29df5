/*
 * Drives UniteSynchronizer with a fake cloud, an in-memory store and a fake lock built on
 * DeviceSession, then checks what it reads from the lock and sends to the cloud after an
 * advertisement. When the saved global index is below the advertised counter, it reads the
 * settings, the state and the missing event-log slots, and reports all three to the cloud. It then
 * saves the new index and disconnects. When the saved index already equals the counter, no slot is
 * read and the lock is never disconnected.
 */
package com.assaabloy.smartdevicekit.shared.services.synchronization.synchronizers

import android.app.Application
import app.ble.lock.FrameLayout2
import app.device.session.DeviceSession
import app.jalnoto.JalnoToInfo
import app.jalnoto.Lock2
import app.jalnoto.UniteCounterAccessible
import app.ble.decode3.LockStateDecoders
import app.notification.AdvertisingData
import app.notification.WithAccessCodeNotificationCounters
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import com.assaabloy.smartdevicekit.shared.services.synchronization.SynchronizingStoreImpl
import dq.UnitLockService
import featureflag.FeatureFlagPanelUiEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import presetmf.SynchronizingConfigurationImpl
import testing.MapStorage

/** What the Unite synchronizer reads from a lock whose advertisement it gets (its setting and status frames decoded), and what it sends to the cloud. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UniteSynchronizerTest {

    /**
     * A fake cloud that records a subset of each call's arguments, in call order. Every call
     * succeeds.
     */
    private class Cloud : UnitLockService {
        val settings = mutableListOf<List<Any?>>()
        val states = mutableListOf<List<Int?>>()
        val events = mutableListOf<Int>()
        override suspend fun sendDeviceSettingToServer(deviceId: String, autoLockEnabled: String, autoLockTime: Int?, buzzerEnabled: String, firmwareVersion: String, secureMode: String, secureModeSettings: Boolean?, secureModeUserTypes: List<Int>, deviceName: String, updatedAt: String): Result<String> {
            // deviceId, secureModeSettings and updatedAt are left out, so the assertion does not
            // depend on the time of sending.
            settings += listOf(autoLockEnabled, autoLockTime, buzzerEnabled, firmwareVersion, secureMode, secureModeUserTypes, deviceName)
            return Result.success("")
        }
        override suspend fun sendDeviceStateToServer(deviceId: String, deviceStatus: Int?, batteryPercentage: Int?, batteryAlarm: Int?, updatedAt: String, globalIndex: Int?): Result<String> {
            states += listOf(batteryPercentage, batteryAlarm, globalIndex)
            return Result.success("")
        }
        override suspend fun sendEventLogToServer(deviceId: String?, events: List<FeatureFlagPanelUiEvent>): Result<Boolean> {
            // Keeps only each event's eventIndex(), so the assertion sees which events were sent
            // and in what order.
            this.events += events.map { it.eventIndex() }
            return Result.success(true)
        }
    }

    /** A Unite lock whose event log counter stands at [counter]; its log slots hold events 1..1000. */
    private class Lock(val counter: UInt) : Lock2 by DeviceSession("unite-1", DeviceType.values().first(),
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null) {
        /**
         * Each range that readEventLog is asked for, so the test can check which slots were
         * requested.
         */
        val reads = mutableListOf<IntRange>()
        /**
         * Set only by disconnect, so it shows whether the synchronizer released the lock.
         */
        var released = false
        override suspend fun connect(): Result<Any> = Result.success(Unit)
        /**
         * Succeeds and sets released as it does.
         */
        override suspend fun disconnect(): Result<Any> = Result.success(Unit).also { released = true }
        /**
         * Firmware 1.0, which reaches the cloud as the firmware version in the settings call.
         */
        override suspend fun readSystemInfo(): Result<Any> = Result.success(object : JalnoToInfo { override val firmwareBundleVersion = "1.0" })
        // Auto-lock on after 30 s, buzzer on, secure mode off, letting in user types 0 and 2; named "Door".
        override suspend fun readSystemSetting(): Result<Any> =
            Result.success(FrameLayout2(byteArrayOf(1, 30, 0, 1, 0, 0, 0, 0, 0, 0, 0, 5) + "Door".toByteArray()))
        // Deadbolt locked, battery 80 % with a low alarm, the event log counter (LE).
        override suspend fun readSystemState(): Result<Any> = Result.success(LockStateDecoders.decodeLockState(LockModels.UNITE,
            byteArrayOf(0, 80, 1, counter.toByte(), (counter shr 8).toByte(), 0, 0)))
        /**
         * Answers any range newest slot first, each entry a manual-lock event carrying its slot
         * number as its index.
         */
        override suspend fun readEventLog(from: Int, to: Int): Result<Any> {
            reads += from..to
            return Result.success((from..to).reversed().map { slot ->
                object : eventlog.UniteEventLog {
                    override val date = java.util.Date(0)
                    // Indices are the raw slot numbers, so a read of 31..50 returns 50 down to 31.
                    // The 2050 down to 2031 that the cloud receives are derived from these.
                    override val index = slot.toUInt()
                    override val subType = UniteEventLogSubType.ManuallyLocked
                    override val type = subType.parentType
                    override val accessCodeUuid: String? = null
                }
            })
        }
    }

    /**
     * An advertisement for unite-1 that carries the given general counter and a second counter of
     * zero.
     */
    private fun advertising(general: UInt) = object : AdvertisingData, UniteCounterAccessible {
        override val id = "unite-1"
        override val counters = WithAccessCodeNotificationCounters(general, 0u)
    }

    @Test
    fun aLockWithNewEventsIsReadForThemAndReportedToTheCloud() = runBlocking {
        val cloud = Cloud()
        // Backed by in-memory storage, so each run starts with no saved index.
        val store = SynchronizingStoreImpl("user", "client", MapStorage())
        val synchronizer = UniteSynchronizer(SynchronizingConfigurationImpl(cloud, store))
        // With 2030 saved, events up to 2030 count as already synchronized.
        store.setGlobalIndex("unite-1", 2030u)

        // Counter 2050 is twenty events ahead. The state frame carries it as 0x02 then 0x08, the
        // low byte first.
        val lock = Lock(2050u)
        // getOrThrow fails the test if the synchronizer returns a failure.
        synchronizer.handleNewBleAdvertisement(advertising(2050u), lock).getOrThrow()
        // Only the slots after the saved index, up to the lock's counter; the slots' indices are
        // expanded to the counter's thousand.
        assertEquals(listOf(31..50), lock.reads)
        // One settings call combines the settings frame with the firmware from readSystemInfo.
        // Flags are sent as on/off strings and the user types as a list.
        assertEquals(listOf(listOf("on", 30, "on", "1.0", "off", listOf(0, 2), "Door")), cloud.settings)
        // Battery 80 and alarm 1 from the state frame, and the global index 2050 decoded from its
        // counter bytes.
        assertEquals(listOf(listOf(80, 1, 2050)), cloud.states)
        // Sent newest first, as the lock returned them. 2030 itself is not sent again.
        assertEquals((2050 downTo 2031).toList(), cloud.events)
        // The saved index moves up to the counter, so a later advertisement of 2050 finds nothing
        // new.
        assertEquals(2050u, store.getGlobalIndex("unite-1"))
        // The lock was disconnected once the sync finished.
        assertTrue(lock.released)

        // Counter as saved: nothing to read, the lock is not connected.
        val synced = Lock(2050u)
        // Same synchronizer and store, whose saved index is now 2050 after the first sync.
        synchronizer.handleNewBleAdvertisement(advertising(2050u), synced).getOrThrow()
        assertEquals(emptyList<IntRange>(), synced.reads)
        // disconnect was never called on this lock.
        assertTrue(!synced.released)
    }
}
