/*
 * Holds a key, salt and signature as KeyMaterial, returning the signature as the nonce and an
 * empty array as the IV.
 */
package app.ble.lock

import crypto.keys.KeyMaterial

class KeyAndSalt(
    private val key: ByteArray,
    private val salt: ByteArray,
    private val signature: ByteArray
) : KeyMaterial {
    override fun getNonce(): ByteArray = signature

    override fun getSalt(): ByteArray = salt

    override fun getKey(): ByteArray = key

    /** A key-and-salt exchange carries no IV. */
    override fun getIv(): ByteArray = ByteArray(0)
}
