package app.crypto

import codec.toHexCsv
import logging.Logger2
import storage.SecurityStore

class MessageCipher(val storageModule: SecurityStore) : MessageCrypto {

    fun decrypt(lockId: String, message: ByteArray): ByteArray {
        // nothing follows the two leading bytes, so the message is returned as is
        if (message.size <= 2) return message
        // With no stored user or client id, nothing is decrypted and an empty array is returned.
        if (storageModule.getUserId().isEmpty() || storageModule.getClientId().isEmpty()) {
            Logger2.d("Decrypt message with email ${storageModule.getUserId()} and client: ${storageModule.getClientId()}")
            return ByteArray(0)
        }
        // Only bytes after the first two are decrypted: a 10-byte message passes 8 bytes on.
        return storageModule.decrypt(lockId, message.copyOfRange(2, message.size))
    }

    fun encrypt(lockId: String, message: ByteArray): ByteArray {
        // Same guard as decrypt: an empty result means no stored credentials.
        if (storageModule.getUserId().isEmpty() || storageModule.getClientId().isEmpty()) {
            Logger2.d("Encrypt message with email ${storageModule.getUserId()} and client: ${storageModule.getClientId()}")
            return ByteArray(0)
        }
        Logger2.v("Bytes before encrypt: ${message.toHexCsv()}")
        val enc = storageModule.encrypt(lockId, message)
        Logger2.v("Bytes after encrypt: ${enc.toHexCsv()}")
        return enc
    }
}
