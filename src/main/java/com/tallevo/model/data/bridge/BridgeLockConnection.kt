/*
 * Pairs a bridge connection ID with a lock's ID and MAC address; any of the three may be null.
 */
package com.tallevo.model.data.bridge

data class BridgeLockConnection(
    val connectionId: String?,
    val lockId: String?,
    val lockMacAddress: String?
)
