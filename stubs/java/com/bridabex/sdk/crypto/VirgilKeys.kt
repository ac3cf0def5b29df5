// Stand-in for Virgil Security's crypto SDK (not served by the registry): its key holders, over the
// JDK's EC keys.
package com.bridabex.sdk.crypto

import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey

class VirgilPrivateKey(val key: ECPrivateKey)

class VirgilPublicKey(val key: ECPublicKey)

class VirgilKeyPair(val publicKey: VirgilPublicKey, val privateKey: VirgilPrivateKey)
