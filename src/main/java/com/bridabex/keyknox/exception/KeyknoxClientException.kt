/*
 * Open base for client-side Keyknox errors, with an unknown-error default message.
 */
package com.bridabex.keyknox.exception

open class KeyknoxClientException(message: String = "Unknown error") : KeyknoxException(message)
