/*
 * Server-side error signalling that a returned value was judged tampered with.
 */
package com.bridabex.keyknox.exception

class TamperedServerResponseException(message: String = "Server returned a tampered value")
    : KeyknoxServerException(message)
