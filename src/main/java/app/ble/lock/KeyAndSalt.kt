package app.ble.lock

import crypto.keys.KeyMaterial

class KeyAndSalt(
    override val key: ByteArray,
    private val salt: ByteArray,
    private val signature: ByteArray
) : KeyMaterial {
    /**
     * The signature is returned as the nonce, so senders transmit it there.
     */
    override fun getNonce(): ByteArray = signature

    override fun getSalt(): ByteArray = salt
}
