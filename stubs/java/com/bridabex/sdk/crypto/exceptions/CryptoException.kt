// Stand-in for Virgil Security's crypto SDK (not served by the registry): its failures.
package com.bridabex.sdk.crypto.exceptions

open class CryptoException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class VerificationException(message: String?, cause: Throwable? = null) : CryptoException(message, cause)
