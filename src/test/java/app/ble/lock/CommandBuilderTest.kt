/*
 * These tests check the lock command frames that CommandBuilder builds and MessageCipher seals
 * with keys held in an in-memory MapStorage. Each test takes fresh keys for one lock id, seals
 * frames with a cipher on those keys, and then decrypts them with a cipher on the same keys to
 * inspect the plain bytes. One test covers chunked card encoding, one the message counter, one the
 * empty results when there are no keys, and one the plain auth and channel frames.
 */
package app.ble.lock

import android.app.Application
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import testing.MapStorage
import java.util.Base64

/**
 * The lock commands that the app builds and encrypts with the lock's keys (CommandBuilder on
 * MessageCipher on LockKeyManager, as LockSessionFactory joins them).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommandBuilderTest {

    private val lockId = "lock-1"
    private val key = ByteArray(16) { (it * 7).toByte() }

    /**
     * Each call starts from empty storage, so two calls share nothing, and a cipher on these keys
     * begins its message count at 1.
     */
    private fun keys() =
        LockKeyManager("user", "client", MapStorage()).apply { storeKeys(lockId, key, key) }

    @Test
    fun encodeCardCommandsAreChunkedEncryptedAndEndWithTheSignature() {
        val keys = keys()
        val cipher = MessageCipher(keys)
        val data = ByteArray(500) { it.toByte() }
        val signature = Base64.getEncoder().encodeToString(ByteArray(64) { 1 })

        // The 500 data bytes, a Base64 signature of 64 bytes and a trailing 3, which each chunk
        // carries at its fourth byte, as the comment below says.
        val commands = CommandBuilder(cipher).createEncodeCardCommands(lockId, data, signature, 3)

        // Cutting 500 bytes into chunks of at most 220 gives 220, 220 and 60 bytes, so there are
        // three chunk commands plus one signature command.
        assertEquals(4, commands.size)
        // Each command is a function that has to be called to get its encrypted bytes.
        val plain = commands.map { cipher.decrypt(lockId, it()) }
        // Chunk i: EncodeCard, length, 0, the data type, the offset (low byte first), the bytes.
        listOf(0 to 220, 220 to 440, 440 to 500).forEachIndexed { i, (from, to) ->
            val chunk = plain[i]
            assertEquals(CommandCode.EncodeCard.code, chunk[0])
            // The length byte counts the data plus the four bytes after it: 224 for a full chunk
            // and 64 for the last one. It is masked with 0xFF because 224 is negative as a signed
            // byte.
            assertEquals(to - from + 4, chunk[1].toInt() and 0xFF)
            // The offset is two bytes, low byte first. For example, 440 is B8 01: 0xB8 or (0x01
            // shl 8) = 184 + 256.
            assertEquals(from, (chunk[4].toInt() and 0xFF) or ((chunk[5].toInt() and 0xFF) shl 8))
            assertArrayEquals(data.copyOfRange(from, to), chunk.copyOfRange(6, chunk.size))
        }
        assertEquals(CommandCode.EncodeCard.code, plain[3][0])
        // The signature frame has 15 at its third byte, where the chunks have 0.
        assertEquals(15, plain[3][2].toInt())
    }

    @Test
    fun eachEncryptedMessageCarriesTheNextCounterInItsNonce() {
        val keys = keys()
        val cipher = MessageCipher(keys)
        val first = cipher.encrypt(lockId, byteArrayOf(1, 2, 3))
        val second = cipher.encrypt(lockId, byteArrayOf(1, 2, 3))
        // header 236, then the length of nonce (12), tag (16) and ciphertext
        assertEquals(236, first[0].toInt() and 0xFF)
        // 31 = 12 nonce + 16 tag + 3 ciphertext bytes for the 3-byte message.
        assertEquals(31, first[1].toInt())
        // The third byte holds the counter. It is 1 for the first message on fresh keys and 2 for
        // the next, so the cipher keeps its count between calls.
        assertEquals(1, first[2].toInt())
        assertEquals(2, second[2].toInt())
        // A message with an advanced counter still opens with the same keys.
        assertArrayEquals(byteArrayOf(1, 2, 3), cipher.decrypt(lockId, second))
    }

    @Test
    fun withoutUserOrKeysNothingIsEncryptedAndForeignMessagesDecryptToNothing() {
        // An empty user name gives an empty array, not an exception.
        assertEquals(0, MessageCipher(LockKeyManager("", "client", MapStorage())).encrypt(lockId, byteArrayOf(1)).size)
        val noKeys = MessageCipher(LockKeyManager("user", "client", MapStorage()))
        // A lock with no stored keys also gives an empty array.
        assertEquals(0, noKeys.encrypt(lockId, byteArrayOf(1)).size)

        val sealed = MessageCipher(keys()).encrypt(lockId, byteArrayOf(5, 6))
        val other = LockKeyManager("user", "client", MapStorage()).apply { storeKeys(lockId, ByteArray(16), ByteArray(16)) }
        // Opening a message with different stored keys gives an empty array instead of throwing.
        assertEquals(0, MessageCipher(other).decrypt(lockId, sealed).size)
    }

    @Test
    fun authAndChannelFramesAreCodeLengthPayload() {
        val builder = CommandBuilder(MessageCipher(keys()))
        val challenge = byteArrayOf(9, 8, 7)
        assertArrayEquals(
            byteArrayOf(CommandCode.SendChallenge.code, 3, 9, 8, 7),
            builder.sendChallenge(Base64.getEncoder().encodeToString(challenge))
        )
        // A frame with no payload still carries its length byte, 0.
        assertArrayEquals(byteArrayOf(CommandCode.RequestCert.code, 0), builder.requestCert())
        // The counter 0x1234 goes out as four bytes, low byte first (34 12 00 00), and then comes
        // 2, which makes a payload length of 5.
        assertArrayEquals(
            byteArrayOf(CommandCode.OpenSecureChannel.code, 5, 0x34, 0x12, 0, 0, 2),
            builder.buildOpenSecureChannel(lockId, 0x1234)
        )
        assertTrue(builder.lockAuthenticated().contentEquals(byteArrayOf(CommandCode.LockAuthenticated.code, 0)))
    }
}
