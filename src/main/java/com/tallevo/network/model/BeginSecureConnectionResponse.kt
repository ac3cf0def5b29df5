package com.tallevo.network.model

/**
 * The server's answer to the start of a secure Bluetooth session: the packet for the lock, in hex.
 */
open class BeginSecureConnectionResponse {
    var packet: String = ""
}
