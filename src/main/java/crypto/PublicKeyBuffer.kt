/*
 * Fixed 65-byte buffer for a public key.
 */
package crypto

import buffer.ByteBuffer2

class PublicKeyBuffer : ByteBuffer2(ByteArray(65)) {
    /**
     * Returns this so that it can be chained straight after the constructor.
     */
    fun withBytes(byteArray: ByteArray): PublicKeyBuffer {
        copyFrom(byteArray)
        return this
    }
}
