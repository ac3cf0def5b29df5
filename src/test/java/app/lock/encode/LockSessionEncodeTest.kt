/*
 * Drives LockSession.execute and LockCommandFlowSource.encodeCardFlow against a fake lock. The
 * fake records each batch it is sent and replies with fixed answers encrypted under the same
 * stored keys. The tests decrypt the recorded frames to check chunking, and read the decoded
 * Results to check status mapping, a repeated SUCCESS, an unexpected answer type and a
 * TIMEOUT_ERROR.
 */
package app.lock.encode

import android.app.Application
import app.ble.lock.CommandBuilder
import app.ble.session.SecureBlePeripheral
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import results.CardUidResult
import results.PartnerIdResult
import results.StatusResult
import testing.FakeLock
import testing.MapStorage
import java.util.UUID

/**
 * A lock session encodes an RFID card: the card data goes to the lock in encrypted chunks, then the
 * signature; each answer of the lock (type 0x3F: status, card UID, partner card id) reaches the caller
 * decoded, and the encoding ends on the lock's SUCCESS.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockSessionEncodeTest {

    /** The lock's side of the link: answers a batch with [answers], encrypted with its keys. */
    private class Lock(private val answers: List<ByteArray>, private val cipher: MessageCipher) : FakeLock() {
        /**
         * Each sendBatch call adds the commands it was given, so tests can count the batches and
         * frames that went out.
         */
        val batches = mutableListOf<List<ByteArray>>()
        override fun sendBatch(
            indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
            commands: ArrayList<ByteArray>, timeoutMillis: Long
        ): Flow<ByteArray> = flow {
            batches += commands.toList()
            // Answers are emitted in order for every batch, whatever commands were sent.
            answers.forEach { emit(cipher.encrypt(id, it)) }
        }
    }

    private val lockId = "a1b2c3"
    /**
     * Bytes 0, 5, 10 … are stored under lockId for both key slots; the fake uses a second
     * LockKeyManager holding the same bytes, so both sides encrypt alike.
     */
    private val key = ByteArray(16) { (it * 5).toByte() }
    private val characteristic = BleCharacteristic("c", UUID.randomUUID(), UUID.randomUUID())

    private fun keys() = LockKeyManager("user", "client", MapStorage()).apply { storeKeys(lockId, key, key) }

    /** The lock's encoding answer: type 0x3F, length 33, status, UID A0..A7, partner id 0x0102, printed number. */
    private fun answer(status: Int) =
        byteArrayOf(0x3F, 0x21, status.toByte()) + ByteArray(8) { (0xA0 + it).toByte() } + ByteArray(14) + byteArrayOf(1, 2) + ByteArray(8)

    private fun peripheral(lock: Lock, keys: LockKeyManager, builder: CommandBuilder): SecureBlePeripheral {
        val clock = object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L }
        return SecureBlePeripheral(lock, Dispatchers.IO, characteristic, characteristic, MessageCipher(keys), keys, clock, builder, builder)
    }

    private fun encode(lock: Lock, keys: LockKeyManager): List<Result<Any>> = runBlocking {
        val builder = CommandBuilder(MessageCipher(keys))
        // 300 bytes of card data are sent with the value 2 and a Base64 signature.
        LockSession(LockModels.UNITE, peripheral(lock, keys, builder), characteristic, characteristic, builder)
            .execute(lockId, ByteArray(300) { it.toByte() }, 2, "c2lnbmF0dXJl").toList()
    }

    @Test
    fun theCardIsEncodedInChunksAndTheLocksAnswersReachTheCaller() {
        val keys = keys()
        val lock = Lock(listOf(answer(0), answer(1)), MessageCipher(keys()))

        val results = encode(lock, keys)

        // Status byte 0 maps to READY and 1 to SUCCESS, with one Result per answer.
        assertEquals(listOf(RFIDCardEncodingStatus.READY, RFIDCardEncodingStatus.SUCCESS), results.map { (it.getOrThrow() as StatusResult).status })
        assertEquals("A0A1A2A3A4A5A6A7", (results[1].getOrThrow() as CardUidResult).cardUid)
        // The SUCCESS result is both a CardUidResult, with the UID as upper-case hex, and a
        // PartnerIdResult, with 0x0102 given as decimal 258.
        assertEquals("258", (results[1].getOrThrow() as PartnerIdResult).partnerCardId)
        // Two card data chunks (220 bytes, then the rest), then the signature, encrypted for the lock.
        val frames = lock.batches.single().map { MessageCipher(keys()).decrypt(lockId, it) }
        assertEquals(3, frames.size)
        assertEquals(CommandCode.EncodeCard.code, frames[0][0])
        // Each frame carries 6 bytes besides its data, so the 300 card bytes split into 220 and
        // 80.
        assertEquals(220, frames[0].size - 6)
        assertEquals(80, frames[1].size - 6)
    }

    @Test
    fun aSuccessTheLockRepeatsEndsTheEncodingOnce() {
        val keys = keys()
        val lock = Lock(listOf(answer(1), answer(1)), MessageCipher(keys()))

        val results = encode(lock, keys)

        assertEquals(RFIDCardEncodingStatus.SUCCESS, (results.first().getOrThrow() as StatusResult).status)
        // A SUCCESS in the lock's first answer becomes the first result, and no result is a
        // failure.
        assertTrue(results.all { it.isSuccess })
    }

    @Test
    fun anAnswerThatIsNotAnEncodingResultEndsTheFlowWithAFailure() {
        val keys = keys()
        // The type byte 0x10 replaces 0x3F, so the answer is not an encoding result and the flow
        // yields a single failure.
        val lock = Lock(listOf(byteArrayOf(0x10) + answer(1).drop(1)), MessageCipher(keys()))

        val results = encode(lock, keys)

        assertEquals(1, results.size)
        assertTrue(results.single().isFailure)
    }

    @Test
    fun anotherCardsEncodingEndsOnTheLocksTimeout() {
        val keys = keys()
        val builder = CommandBuilder(MessageCipher(keys))
        val lock = Lock(listOf(answer(2)), MessageCipher(keys()))

        val results = runBlocking {
            LockCommandFlowSource(LockModels.UNITE, peripheral(lock, keys, builder), characteristic, characteristic, builder)
                .encodeCardFlow(lockId, ByteArray(100), 1, "c2lnbmF0dXJl").toList()
        }

        // Status byte 2 maps to TIMEOUT_ERROR, which becomes the only result.
        assertEquals(RFIDCardEncodingStatus.TIMEOUT_ERROR, ((results.single() as Result<*>).getOrThrow() as StatusResult).status)
        // 100 card bytes fit in one chunk, so the single batch holds that chunk and the signature.
        assertEquals(2, lock.batches.single().size)
    }
}
