package crypto

import crypto.keys.KeyMaterial
import java.security.KeyPair

class AppCredentials constructor(
        val appKeyPair: KeyPair,
        private val appKey: ByteArray,
        private val appSalt: ByteArray,
        private val signature: ByteArray
) : KeyMaterial {

    /**
     * The signature bytes are what this key material reports as its nonce.
     */
    override fun getNonce(): ByteArray = signature

    override fun getKey(): ByteArray = appKey

    override fun getSalt(): ByteArray = appSalt

    /** The app's own credentials carry no IV; only the worker's key material has one. */
    override fun getIv(): ByteArray = ByteArray(0)
}
