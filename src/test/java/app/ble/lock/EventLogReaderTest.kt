package app.ble.lock

import android.app.Application
import app.ble.session.PeripheralChannel
import app.ble.session.SecureBlePeripheral
import app.ble.session.SessionConnectionObserver
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.notification.AdvertisingData
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import no.nordicsemi.android.ble.data.DataMerger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import storage.KeyValueStorage
import java.util.UUID

/** A Unite lock's event log read on its secure session: the range asked for, then the log read until its end marker. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventLogReaderTest {

    private class MapStorage : KeyValueStorage {
        val values = mutableMapOf<String, Any>()
        override fun get(key: String) = values[key] as String?
        override fun put(key: String, value: String) { values[key] = value }
        override fun getLong(key: String) = values[key] as Long? ?: 0L
        override fun putLong(key: String, value: Long) { values[key] = value }
        override fun remove(key: String) { values.remove(key) }
    }

    /** The lock: answers the secure channel with its salt and serves its log in [chunks], one a read. */
    private class Lock(private val salt: ByteArray, private val chunks: ArrayDeque<ByteArray>) : PeripheralChannel {
        val writes = mutableListOf<ByteArray>()
        override val id = "a1b2c3"
        override val peripheralDevice = object : AdvertisingData { override val id = "a1b2c3" }
        override val connection: FlowCollector<*> = FlowCollector<Any?> { }
        override fun setListener(listener: SessionConnectionObserver?) {}
        override suspend fun awaitSecureChannel() = Result.success(Unit)
        override suspend fun readValue(characteristic: BleCharacteristic) = Result.success(chunks.removeFirst())
        override suspend fun writeCommand(
            indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
            command: ByteArray, operation: String, timeoutMillis: Long, checker: DataMerger?
        ) = Result.success(byteArrayOf(0, 32) + salt)
        override suspend fun encryptValue(data: ByteArray, target: BleCharacteristic): Result<ByteArray> {
            writes += data; return Result.success(data)
        }
        override suspend fun readCharacteristic() = Result.success(Unit)
        override suspend fun <G> runAction(operation: suspend () -> G) = runCatching { operation() }
        override fun sendBatch(
            indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
            commands: ArrayList<ByteArray>, timeoutMillis: Long
        ): Flow<ByteArray> = emptyFlow()
    }

    private val lockId = "a1b2c3"
    private val key = ByteArray(16) { (it * 5).toByte() }
    private val channel = BleCharacteristic("c", UUID.randomUUID(), UUID.randomUUID())
    private val eventLog = BleCharacteristic("EventLog", UUID.randomUUID(), UUID.randomUUID())

    private fun keys(k: ByteArray) = LockKeyManager("user", "client", MapStorage()).apply {
        storeKeys(lockId, k, k)
    }

    private fun record(index: Int, subtype: Int) =
        byteArrayOf(0x01, 7, index.toByte(), 0, subtype.toByte(), 0x00, 0xF1.toByte(), 0x53, 0x65)

    @Test
    fun theRangeIsAskedForAndTheLogReadUntilItsEndMarker() = runBlocking {
        val salt = ByteArray(32) { (it + 7).toByte() }
        val lockSide = MessageCipher(keys(key))
        val chunks = ArrayDeque(listOf(record(1, 0x01), record(2, 0x02) + byteArrayOf(0x10, 0)).map { lockSide.encrypt(lockId, it) })
        val lock = Lock(salt, chunks)
        val phoneKeys = keys(key).apply { setAccessCodeCounter(lockId, 7L) }
        val clock = object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L }
        val builder = CommandBuilder(MessageCipher(phoneKeys))
        val session = SecureBlePeripheral(lock, Dispatchers.IO, channel, channel, MessageCipher(phoneKeys), phoneKeys, clock, builder, builder)

        val read = EventLogReader(session, channel, channel, builder, LockModels.UNITE, eventLog).readEventLog(1, 2).getOrThrow()

        val entries = (read as List<*>).map { it as EventLogEntry }
        assertEquals(listOf(1u, 2u), entries.map { it.specialIndex })
        assertEquals(listOf(1_700_000_000_000L, 1_700_000_000_000L), entries.map { it.eventTime })
        // The request followed the lock time on the secure channel (its session key): the range's indices.
        val sessionKeys = keys(phoneKeys.calculateSessionKey(lockId, salt))
        val request = MessageCipher(sessionKeys).decrypt(lockId, lock.writes.last())
        assertEquals(listOf<Byte>(CommandCode.ReadEventLog.code, 4, 1, 0, 2, 0), request.toList())
    }
}
