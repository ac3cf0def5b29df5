package com.bridabex.keyknox.exception

/** @suppress */
class SignatureVerificationException(message: String = "Signature verification failed")
    : KeyknoxCryptoException(message)
