/*
 * Checks that the system setting and system info characteristics, read through BleOperationQueue
 * from a fake lock, are decoded according to the lock model. A HALO_KEYPAD setting frame must
 * become a KeypadSetting, and a UNITE info frame must come back as its raw bytes. The second test
 * checks that a read cancelled while it waits behind a running operation does not block later
 * reads. Dispatchers.Unconfined makes each launched coroutine run on the caller's thread until its
 * first suspension, so the order of steps is fixed.
 */
package app.lock.encode

import android.app.Application
import app.ble.decode2.RawSettingData
import app.ble.lock.RawBleFrame
import app.ble.session.BleOperationQueue
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting.LockHanding
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.halo.KeypadSetting
import java.util.UUID
import testing.FakeLock

/** A lock's setting and info characteristics read through the operation queue and decoded for its model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SystemReadersTest {

    /** The lock's side of the link: each characteristic answers with its frame. */
    private class Lock(private val frames: Map<BleCharacteristic, ByteArray>) : FakeLock() {
        /**
         * Each read answers from the map with getValue, which throws for a characteristic that has
         * no frame.
         */
        override suspend fun readValue(characteristic: BleCharacteristic) = Result.success(frames.getValue(characteristic))
    }

    /**
     * Both characteristics get random UUIDs, and the fake lock finds its frames by these
     * instances, so only readers given these same objects get the matching frames.
     */
    private val setting = BleCharacteristic("SystemSetting", UUID.randomUUID(), UUID.randomUUID())
    private val info = BleCharacteristic("SystemInfo", UUID.randomUUID(), UUID.randomUUID())

    @Test
    fun settingsAndInfoAreReadAndDecodedForTheLocksModel() {
        val keypadFrame = byteArrayOf(0, 0, 0, 3, 10, 0, 1, 0, 0, 0, 0, 0, 0, 1)
        // The info frame is an 8-character ASCII tag followed by 32 zero bytes, 40 bytes in all.
        // The UNITE reader is expected to return it unchanged.
        val uniteInfo = "UNITE-01".toByteArray() + ByteArray(32)
        val queue = BleOperationQueue(Lock(mapOf(setting to keypadFrame, info to uniteInfo)), Dispatchers.Unconfined)

        // The HALO_KEYPAD reader returns RawSettingData, and toSystemSetting decodes it into the
        // model's setting type. The cast fails the test if the reader returns some other type.
        val read = runBlocking { SystemSettingReader(queue, setting, LockModels.HALO_KEYPAD).readSystemSetting() }
        assertEquals(
            KeypadSetting(latchTigerTooth = true, lockTigerTooth = true, autoLockTime = 10, patternImplementationId = 1, lockHanding = LockHanding.LEFT),
            (read.getOrThrow() as RawSettingData).toSystemSetting()
        )
        // For UNITE the info reader returns a RawBleFrame whose raw bytes are kept as read.
        val frame = runBlocking { SystemInfoReader(queue, info, LockModels.UNITE).readSystemInfo() }.getOrThrow() as RawBleFrame
        // The arrays are compared as lists, because assertEquals on arrays compares references.
        assertEquals(uniteInfo.toList(), frame.raw.toList())
    }

    @Test
    fun aReadCancelledWhileWaitingForItsTurnDoesNotHoldUpTheNextRead() = runBlocking {
        val uniteInfo = "UNITE-01".toByteArray() + ByteArray(32)
        val queue = BleOperationQueue(Lock(mapOf(info to uniteInfo)), Dispatchers.Unconfined)
        val running = CompletableDeferred<Unit>()
        // With Unconfined, this operation starts at once and suspends on running.await(). It holds
        // the queue until the gate opens.
        val first = launch(Dispatchers.Unconfined) { queue.launchOperation { running.await(); Result.success(Unit) } }
        // This read is queued behind the held operation, and it is cancelled and joined while it
        // is still waiting for its turn.
        launch(Dispatchers.Unconfined) { SystemInfoReader(queue, info, LockModels.UNITE).readSystemInfo() }.cancelAndJoin()
        // Opening the gate lets the first operation finish, and the join waits for it.
        running.complete(Unit)
        first.join()

        // If the cancelled read had kept its place in the queue, this read would wait forever. The
        // 5-second timeout turns that hang into a test failure.
        val frame = withTimeout(5_000) { SystemInfoReader(queue, info, LockModels.UNITE).readSystemInfo() }.getOrThrow() as RawBleFrame
        assertEquals(uniteInfo.toList(), frame.raw.toList())
    }
}
