package app.ble.lock

import android.app.Application
import app.accesscode2.AccessCodePage
import app.ble.session.PeripheralChannel
import app.ble.session.SecureBlePeripheral
import app.ble.session.SessionConnectionObserver
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.notification.AdvertisingData
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import no.nordicsemi.android.ble.data.DataMerger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import storage.KeyValueStorage
import java.util.UUID

/**
 * An access code page written to a Unite lock on its secure session: the page in encrypted chunks
 * of 220 bytes (page, offset, data), then the page's signature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlePageWriterTest {

    private class MapStorage : KeyValueStorage {
        val values = mutableMapOf<String, Any>()
        override fun get(key: String) = values[key] as String?
        override fun put(key: String, value: String) { values[key] = value }
        override fun getLong(key: String) = values[key] as Long? ?: 0L
        override fun putLong(key: String, value: Long) { values[key] = value }
        override fun remove(key: String) { values.remove(key) }
    }

    /** The lock's side: answers the open-secure-channel frame with its salt, keeps the writes. */
    private class Lock(private val salt: ByteArray) : PeripheralChannel {
        val writes = mutableListOf<ByteArray>()
        override val id = "a1b2c3"
        override val peripheralDevice = object : AdvertisingData { override val id = "a1b2c3" }
        override val connection: FlowCollector<*> = FlowCollector<Any?> { }
        override fun setListener(listener: SessionConnectionObserver?) {}
        override suspend fun awaitSecureChannel() = Result.success(Unit)
        override suspend fun readValue(characteristic: BleCharacteristic) = Result.success(ByteArray(0))
        override suspend fun writeCommand(
            indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
            command: ByteArray, operation: String, timeoutMillis: Long, checker: DataMerger?
        ) = Result.success(byteArrayOf(0, 32) + salt)
        override suspend fun encryptValue(data: ByteArray, target: BleCharacteristic): Result<ByteArray> { writes += data; return Result.success(data) }
        override suspend fun readCharacteristic() = Result.success(Unit)
        override suspend fun <G> runAction(operation: suspend () -> G) = runCatching { operation() }
        override fun sendBatch(
            indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
            commands: ArrayList<ByteArray>, timeoutMillis: Long
        ): Flow<ByteArray> = emptyFlow()
    }

    @Test
    fun aPageGoesOutInChunksThenItsSignature() = runBlocking {
        val lockId = "a1b2c3"
        val key = ByteArray(16) { (it * 3).toByte() }
        val keys = LockKeyManager("user", "client", MapStorage()).apply { storeKeys(lockId, key, key) }
        val salt = ByteArray(32) { (it + 1).toByte() }
        val lock = Lock(salt)
        val builder = CommandBuilder(MessageCipher(keys))
        val clock = object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L }
        val characteristic = BleCharacteristic("c", UUID.randomUUID(), UUID.randomUUID())
        val session = SecureBlePeripheral(lock, Dispatchers.IO, characteristic, characteristic, MessageCipher(keys), keys, clock, builder, builder)
        val page = AccessCodePage(ByteArray(500) { it.toByte() }, 3, ByteArray(64) { 9 })

        BlePageWriter(session, characteristic, builder).writeCommandPacket(page).getOrThrow()

        // No access code counter yet, so no secure session is opened (nor the time set): the lock
        // reads the frames with its stored key.
        val lockKeys = LockKeyManager("user", "client", MapStorage()).apply { storeKeys(lockId, key, key) }
        val frames = lock.writes.map { MessageCipher(lockKeys).decrypt(lockId, it) }
        assertEquals(4, frames.size)
        assertEquals(List(4) { CommandCode.WriteAccessCodePage.code }, frames.map { it[0] })
        // Chunks: lead 0, page 3, offset 0/220/440, data.
        assertEquals(listOf(0, 220, 440), frames.take(3).map { (it[4].toInt() and 0xff) or ((it[5].toInt() and 0xff) shl 8) })
        assertArrayEquals(page.getData(), frames.take(3).map { it.copyOfRange(6, it.size) }.reduce { a, b -> a + b })
        // Then the signature: lead 0x0f, page 3, the signature's bytes.
        assertEquals(listOf<Byte>(0x0f, 3), frames[3].slice(2..3))
        assertArrayEquals(ByteArray(64) { 9 }, frames[3].copyOfRange(4, 68))
    }
}
