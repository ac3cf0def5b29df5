// Stand-in for Virgil Security's crypto SDK (not served by the registry): the key type that the
// claysdk asks for. Only the NIST P-256 curve is called.
package com.bridabex.sdk.crypto

enum class KeyPairType(val curveName: String) { SECP256R1("secp256r1") }
