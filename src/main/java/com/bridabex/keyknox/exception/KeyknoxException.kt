/*
 * Root Keyknox error type, extending Exception with a default message when none given.
 */
package com.bridabex.keyknox.exception

open class KeyknoxException(message: String = "Unknown error") : Exception(message)
