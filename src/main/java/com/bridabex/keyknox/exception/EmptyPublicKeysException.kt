package com.bridabex.keyknox.exception

/** @suppress */
class EmptyPublicKeysException(message: String = "Public keys collection should NOT be empty")
    : KeyknoxCryptoException(message)
