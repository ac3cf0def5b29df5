/*
 * Fixed 64-byte buffer for a signature that can be filled from raw bytes or from encoded text.
 */
package crypto

import codec.base64ToBytes
import buffer.ByteBuffer2

class SignatureBuffer : ByteBuffer2(ByteArray(64)) {
    /**
     * The text is decoded with base64ToBytes before copying, so it must be Base64 text.
     */
    fun withHex(signature: String): SignatureBuffer {
        val bytes = signature.base64ToBytes()
        copyFrom(bytes)
        return this
    }

    fun withBytes(byteArray: ByteArray): SignatureBuffer {
        copyFrom(byteArray)
        return this
    }
}
