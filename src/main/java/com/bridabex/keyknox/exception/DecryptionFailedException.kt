package com.bridabex.keyknox.exception

/** @suppress */
class DecryptionFailedException(message: String = "Decryption failed") : KeyknoxCryptoException(message)
