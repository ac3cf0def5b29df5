package ble

/** A lock channel whose state frame it reads and decodes. */
interface DecryptionProvider {
    suspend fun readDecryptedData(): Result<Any?>
}
