/*
 * This test runs EventLogReader on a SecureBlePeripheral against a fake lock. The fake lock
 * answers the secure channel with a salt and serves encrypted log chunks, one chunk per read.
 * Because the phone keys carry an access code counter, the session opens the secure channel before
 * the reader sends its range request. The reader then keeps reading chunks until a chunk holds the
 * 0x10 end marker. The request is checked by decrypting the lock's last write with a session key
 * derived from the salt.
 */
package app.ble.lock

import android.app.Application
import app.ble.session.SecureBlePeripheral
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import testing.FakeLock
import testing.MapStorage
import java.util.UUID

/** A Unite lock's event log read on its secure session: the range asked for, then the log read until its end marker. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventLogReaderTest {

    /** The lock: answers the secure channel with its salt and serves its log in [chunks], one a read. */
    private class Lock(salt: ByteArray, private val chunks: ArrayDeque<ByteArray>) : FakeLock(answer = { byteArrayOf(0, 32) + salt }) {
        // Each read takes the next chunk off the queue. A read past the last chunk would throw
        // from removeFirst.
        override suspend fun readValue(characteristic: BleCharacteristic) = Result.success(chunks.removeFirst())
    }

    private val lockId = "a1b2c3"
    private val key = ByteArray(16) { (it * 5).toByte() }
    private val channel = BleCharacteristic("c", UUID.randomUUID(), UUID.randomUUID())
    private val eventLog = BleCharacteristic("EventLog", UUID.randomUUID(), UUID.randomUUID())

    private fun keys(k: ByteArray) = LockKeyManager("user", "client", MapStorage()).apply {
        storeKeys(lockId, k, k)
    }

    /**
     * A Unite record is type 0x01, length 7, a two-byte index, a subtype, and four bytes of
     * seconds, low byte first. Those four bytes read as 1_700_000_000 s, which the test later
     * expects in milliseconds.
     */
    private fun record(index: Int, subtype: Int) =
        byteArrayOf(0x01, 7, index.toByte(), 0, subtype.toByte(), 0x00, 0xF1.toByte(), 0x53, 0x65)

    @Test
    fun theRangeIsAskedForAndTheLogReadUntilItsEndMarker() = runBlocking {
        val salt = ByteArray(32) { (it + 7).toByte() }
        val lockSide = MessageCipher(keys(key))
        // The first chunk holds only one record, and the second holds a record followed by the end
        // marker, so the reader has to go on past the first read. The lock-side cipher seals both
        // chunks with the shared key.
        val chunks = ArrayDeque(listOf(record(1, 0x01), record(2, 0x02) + byteArrayOf(0x10, 0)).map { lockSide.encrypt(lockId, it) })
        val lock = Lock(salt, chunks)
        // The counter makes the session open the secure channel and set the time before the
        // request goes out.
        val phoneKeys = keys(key).apply { setAccessCodeCounter(lockId, 7L) }
        val clock = object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L }
        val builder = CommandBuilder(MessageCipher(phoneKeys))
        // The same characteristic is used both to write commands and to read answers.
        val session = SecureBlePeripheral(lock, Dispatchers.IO, channel, channel, MessageCipher(phoneKeys), phoneKeys, clock, builder, builder)

        val read = EventLogReader(session, channel, channel, builder, LockModels.UNITE, eventLog).readEventLog(1, 2).getOrThrow()

        val entries = (read as List<*>).map { it as EventLogEntry }
        // Both records come back, in the order they were read, with their index bytes as
        // specialIndex.
        assertEquals(listOf(1u, 2u), entries.map { it.specialIndex })
        assertEquals(listOf(1_700_000_000_000L, 1_700_000_000_000L), entries.map { it.eventTime })
        // The request followed the lock time on the secure channel (its session key): the range's indices.
        val sessionKeys = keys(phoneKeys.calculateSessionKey(lockId, salt))
        val request = MessageCipher(sessionKeys).decrypt(lockId, lock.writes.last())
        // The payload is 4 bytes: the start and end indices, each as two bytes with the low byte
        // first.
        assertEquals(listOf<Byte>(CommandCode.ReadEventLog.code, 4, 1, 0, 2, 0), request.toList())
    }
}
