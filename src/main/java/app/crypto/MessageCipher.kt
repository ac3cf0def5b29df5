/*
 * Wraps a security store to encrypt and decrypt lock messages. Either operation returns an empty
 * array unless both the user id and the client id are non-empty.
 */
package app.crypto

import codec.toHexCsv
import logging.Logger2
import security.SecurityStore

class MessageCipher(val storageModule: SecurityStore) : MessageCrypto {

    /**
     * Strips the first two bytes before the store decrypts. For a 10-byte message, bytes 2 to 9
     * are decrypted. The size check runs before the id check, so short messages come back
     * unchanged even without ids.
     */
    override fun decrypt(lockId: String, message: ByteArray): ByteArray {
        // nothing follows the two leading bytes, so the message is returned as is
        if (message.size <= 2) return message
        if (storageModule.userId.isEmpty() || storageModule.clientId.isEmpty()) {
            Logger2.d("Decrypt message with email ${storageModule.userId} and client: ${storageModule.clientId}")
            return ByteArray(0)
        }
        return storageModule.decryptForLock(lockId, message.copyOfRange(2, message.size))
    }

    /**
     * Unlike decrypt, no leading bytes are removed or added here. Bytes before and after
     * encryption are logged as hex at verbose level.
     */
    override fun encrypt(lockId: String, message: ByteArray): ByteArray {
        if (storageModule.userId.isEmpty() || storageModule.clientId.isEmpty()) {
            Logger2.d("Encrypt message with email ${storageModule.userId} and client: ${storageModule.clientId}")
            return ByteArray(0)
        }
        Logger2.v("Bytes before encrypt: ${message.toHexCsv()}")
        val enc = storageModule.encryptForLock(lockId, message)
        Logger2.v("Bytes after encrypt: ${enc.toHexCsv()}")
        return enc
    }
}
