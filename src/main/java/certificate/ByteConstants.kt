package certificate

/**
 * The marker bytes of a lock's certificate frames: type 0 records carry the device certificate,
 * signerCertType() records the signer's, and an end marker closes each certificate. The values
 * are this project's numbering, which the lock stand-in follows.
 */
object ByteConstants {
    /** The ASCII ACK that leads the two-byte frame closing a lock's indication stream. */
    const val ACK: Byte = 0x06

    fun signerCertType(): Byte = 0x01

    fun deviceCertEnd(): Byte = 0x7E

    fun signerCertEnd(): Byte = 0x7F
}
