package app.crypto

/** Encrypts and decrypts the messages of a lock's secure channel with that lock's keys. */
interface MessageCrypto {
    fun encrypt(deviceId: String, data: ByteArray): ByteArray
    fun decrypt(deviceId: String, data: ByteArray): ByteArray
}
