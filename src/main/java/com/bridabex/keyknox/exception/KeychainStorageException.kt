/*
 * Base error for keychain storage failures, extending the general Keyknox exception.
 */
package com.bridabex.keyknox.exception

open class KeychainStorageException(message: String = "Keychain storage error") : KeyknoxException(message)
