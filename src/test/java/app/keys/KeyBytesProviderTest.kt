/*
 * Checks that KeyBytesProvider frames a Base64 payload as a command code, then the decoded length,
 * then the decoded bytes, and frames a challenge request as code 97 with length 0.
 */
package app.keys

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import java.util.Base64

/** The authentication frames that the lock device writes through KeyBytesProvider (AuthCommands' bytes). */
class KeyBytesProviderTest {

    @Test
    fun challengeAndSignatureFramesCarryCodeLengthAndDecodedBytes() {
        val provider = KeyBytesProvider()
        val payload = Base64.getEncoder().encodeToString(byteArrayOf(1, 2, 3))
        assertArrayEquals(byteArrayOf(98, 3, 1, 2, 3), provider.sendChallenge(payload))
        assertArrayEquals(byteArrayOf(99, 3, 1, 2, 3), provider.sendSignature(payload))
        assertArrayEquals(byteArrayOf(97, 0), provider.requestChallenge())
    }
}
