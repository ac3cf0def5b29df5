package buffer

import codec.copyFrom

/**
 * A fixed-size byte buffer for keys, salts and signatures: bytes are copied in from the start, up
 * to the buffer's size, and the rest keeps what it held.
 */
open class ByteBuffer2(val bytes: ByteArray) {
    fun copyFrom(other: ByteArray) = bytes.copyFrom(other)

    fun put(other: ByteArray) = copyFrom(other)
}
