package app.ble.lock

import android.app.Application
import app.accesscode2.AccessCodePage
import app.ble.session.SecureBlePeripheral
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import testing.FakeLock
import testing.MapStorage
import java.util.UUID

/**
 * An access code page written to a Unite lock on its secure session: the page in encrypted chunks
 * of 220 bytes (page, offset, data), then the page's signature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlePageWriterTest {

    /** The lock's side: answers the open-secure-channel frame with its salt, keeps the writes. */
    private class Lock(salt: ByteArray) : FakeLock(answer = { byteArrayOf(0, 32) + salt })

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
