/*
 * 32-byte salt buffer that starts out filled with SecureRandom bytes.
 */
package crypto

import java.security.SecureRandom
import buffer.ByteBuffer2

class SaltBuffer : ByteBuffer2(ByteArray(32).apply { SecureRandom().nextBytes(this) }) {
    // Given bytes are passed to copyFrom in place of the random start.
    fun withBytes(byteArray: ByteArray): SaltBuffer {
        copyFrom(byteArray)
        return this
    }
}
