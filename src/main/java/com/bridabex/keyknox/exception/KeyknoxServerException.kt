/*
 * Open base for server-side Keyknox errors; cloud storage and tampering errors extend it.
 */
package com.bridabex.keyknox.exception

open class KeyknoxServerException(message: String = "Unknown error") : KeyknoxException(message)
