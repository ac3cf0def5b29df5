/*
 * Checks a raw frame and splits it into a KeyAndSalt. Any mismatch in total size, type byte or
 * length byte is logged and yields null.
 */
package app.ble.lock

import crypto.PublicKeyBuffer
import crypto.SaltBuffer
import crypto.SignatureBuffer
import logging.Logger2
import protocol.DataType.LockDhpkHkdfData

object KeyAndSaltParser {
    fun parse(byteArray: ByteArray): KeyAndSalt? {
        // The first byte must equal the LockDhpkHkdfData code.
        val type = LockDhpkHkdfData.code()
        if (byteArray.size != 163) {
            Logger2.forest.log("Key and salt - totalSize ${byteArray.size} expected 163")
            return null
        } else if (byteArray[0] != type) {
            Logger2.forest.log("Key and salt - type ${byteArray[0]} expected $type")
            return null
        } else if (byteArray[1] != 161.toByte()) {
            Logger2.forest.log("Key and salt - dataSize ${byteArray[1]} expected 161")
            return null
        }
        // Layout after the two header bytes: 65-byte public key, 32-byte salt, 64-byte signature
        return KeyAndSalt(
            PublicKeyBuffer().withBytes(byteArray.copyOfRange(2, 67)).bytes,
            SaltBuffer().withBytes(byteArray.copyOfRange(67, 99)).bytes,
            SignatureBuffer().withBytes(byteArray.copyOfRange(99, 163)).bytes
        )
    }
}
