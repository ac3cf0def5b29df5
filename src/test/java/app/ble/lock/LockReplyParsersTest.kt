/*
 * These tests check two reply parsers on raw frames. KeyAndSaltParser checks a frame's type and
 * its 161 length and splits the body into a 65-byte key, a 32-byte salt and a 64-byte nonce,
 * giving null otherwise. AuthenticationResultParser turns a type, length and value frame into an
 * AuthenticationResult.
 */
package app.ble.lock

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import android.app.Application
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.DataType

/** The lock's reply frames: its key and salt (type, length 161, 65 + 32 + 64 bytes) and its authentication result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockReplyParsersTest {

    @Test
    fun keyAndSaltFramesAreSplitOrRejected() {
        val body = ByteArray(161) { it.toByte() }
        // 161 does not fit in a signed byte, so 161.toByte() is negative. The parser has to read
        // it back as 161.
        val parsed = KeyAndSaltParser.parse(byteArrayOf(DataType.LockDhpkHkdfData.code(), 161.toByte()) + body)!!

        assertArrayEquals(body.copyOfRange(0, 65), parsed.getKey())
        assertArrayEquals(body.copyOfRange(65, 97), parsed.getSalt())
        assertArrayEquals(body.copyOfRange(97, 161), parsed.getNonce())
        // A frame of the right total size is still rejected when its first two bytes are not the
        // expected type and length.
        assertNull(KeyAndSaltParser.parse(ByteArray(163)))
        assertNull(KeyAndSaltParser.parse(ByteArray(20)))
    }

    @Test
    fun anAuthenticationResultNeedsItsTypeAndLength() {
        assertEquals(AuthenticationResult(3, 1), AuthenticationResultParser.parseAuthenticationResult(byteArrayOf(3, 1, 1)))
        // A frame of type 4 gives a result of 0 even though its value is 1.
        assertEquals(AuthenticationResult(4, 0), AuthenticationResultParser.parseAuthenticationResult(byteArrayOf(4, 1, 1)))
        // A frame with no value byte gives AuthenticationResult(0, 0), not an exception.
        assertEquals(AuthenticationResult(0, 0), AuthenticationResultParser.parseAuthenticationResult(byteArrayOf(3, 1)))
    }
}
