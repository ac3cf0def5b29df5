package crypto

import crypto.keys.KeyMaterial
import java.security.KeyPair

class AppCredentials constructor(
        val appKeyPair: KeyPair,
        override val key: ByteArray,
        override val salt: ByteArray,
        private val signature: ByteArray
) : KeyMaterial {

    /**
     * The signature bytes are what this key material reports as its nonce.
     */
    override val nonce: ByteArray
        get() = signature
}
