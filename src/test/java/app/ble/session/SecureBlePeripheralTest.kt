package app.ble.session

import android.app.Application
import android.bluetooth.BluetoothAdapter
import app.ble.lock.CommandBuilder
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import testing.FakeLock
import testing.MapStorage
import java.util.UUID

/**
 * A queued lock operation on a secure session: connect, open the secure channel (the lock answers
 * with its salt), set the lock's time encrypted with the session key, run, disconnect when the
 * queue drains.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecureBlePeripheralTest {

    /** The lock's side of the link: answers the open-secure-channel frame with [reply]. */
    private class Lock(reply: ByteArray) : FakeLock(answer = { reply }) {
        var connects = 0
        var disconnects = 0
        var observer: SessionConnectionObserver? = null
        override fun setListener(listener: SessionConnectionObserver?) { observer = listener }
        override suspend fun awaitSecureChannel(): Result<Unit> { disconnects++; return Result.success(Unit) }
        override suspend fun readCharacteristic(): Result<Unit> { connects++; return Result.success(Unit) }
    }

    private val lockId = "a1b2c3"
    private val key = ByteArray(16) { (it * 3).toByte() }
    private val characteristic = BleCharacteristic("c", UUID.randomUUID(), UUID.randomUUID())

    private fun keys() = LockKeyManager("user", "client", MapStorage()).apply {
        storeKeys(lockId, key, key)
        setAccessCodeCounter(lockId, 7L)
    }

    private fun session(lock: Lock, keys: LockKeyManager): SecureBlePeripheral {
        val builder = CommandBuilder(MessageCipher(keys))
        val clock = object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0x01020304L }
        return SecureBlePeripheral(lock, Dispatchers.IO, characteristic, characteristic, MessageCipher(keys), keys, clock, builder, builder)
    }

    @Test
    fun aQueuedOperationRunsOnAnOpenedSecureChannelWithTheLockTimeSet() = runBlocking {
        val salt = ByteArray(32) { (it + 1).toByte() }
        val lock = Lock(byteArrayOf(0, 32) + salt)
        val keys = keys()
        val session = session(lock, keys)

        assertEquals("done", session.runQueued { "done" }.getOrThrow())
        assertEquals("again", session.runQueued { "again" }.getOrThrow())

        // One open-secure-channel frame (the channel stays open for the second run).
        assertEquals(1, lock.commands.size)
        assertEquals(CommandCode.OpenSecureChannel.code, lock.commands[0][0])
        // The set-time frame, once, encrypted with the session key derived from the lock's salt.
        assertEquals(1, lock.writes.size)
        val sessionKey = keys.calculateSessionKey(lockId, salt)
        val lockKeys = LockKeyManager("user", "client", MapStorage()).apply { storeKeys(lockId, sessionKey, sessionKey) }
        val frame = MessageCipher(lockKeys).decrypt(lockId, lock.writes[0])
        assertEquals(CommandCode.SetTime.code, frame[0])
        assertEquals(listOf<Byte>(4, 4, 3, 2, 1), frame.drop(1).toList())
        // Each run connected once, and each connect was closed when the queue drained.
        assertEquals(2, lock.connects)
        assertEquals(2, lock.disconnects)
    }

    @Test
    fun aReconnectOpensTheSecureChannelAndSetsTheLockTimeAgain() = runBlocking {
        val lock = Lock(byteArrayOf(0, 32) + ByteArray(32) { (it + 1).toByte() })
        val session = session(lock, keys())
        session.runQueued { }

        lock.observer!!.onDeviceDisconnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC"), 0)
        session.runQueued { }

        // Both the open-secure-channel frame and the set-time frame went out once per connection.
        assertEquals(2, lock.commands.size)
        assertEquals(2, lock.writes.size)
    }

    @Test
    fun aShortSaltReplyFailsTheOperationWithoutRunningIt() = runBlocking {
        val lock = Lock(ByteArray(10))
        var ran = false

        val result = session(lock, keys()).runQueued { ran = true }

        assertTrue(result.isFailure)
        assertTrue(!ran)
        assertEquals(0, lock.writes.size)
        assertEquals(1, lock.disconnects)
    }
}
