package com.bridabex.keyknox.exception

/** A failure to encrypt, decrypt or verify the key store's data. */
open class KeyknoxCryptoException(message: String = "Crypto error") : KeyknoxException(message)
