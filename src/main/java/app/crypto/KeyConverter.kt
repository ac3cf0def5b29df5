package app.crypto

import crypto.PublicKeyBuffer
import java.security.PublicKey

// Keeps the trailing 65 bytes of the encoded key; shorter encodings are zero-padded at the end.
fun PublicKey.toEcPoint(): PublicKeyBuffer {
    val keyBytes = encoded
    // Example: a 91-byte encoding keeps its last 65 bytes and drops the leading 26.
    val encodedKey = if (keyBytes.size > 65) {
        keyBytes.copyOfRange(keyBytes.size - 65, keyBytes.size)
    } else if (keyBytes.size < 65) {
        keyBytes + ByteArray(65 - keyBytes.size)
    } else {
        keyBytes
    }
    val ecPointProto = PublicKeyBuffer()
    ecPointProto.withBytes(encodedKey)
    return ecPointProto
}
