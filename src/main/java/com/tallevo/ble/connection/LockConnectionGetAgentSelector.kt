/*
 * Provides a handshake selector that returns PreferOffline for every lock id and never looks at
 * the id.
 */
package com.tallevo.ble.connection

import com.tallevo.ble2.AugustEncryption

class LockConnectionGetAgentSelector : AugustEncryption.HandshakeSelector {
    override fun getHandshakeStrategy(lockId: String) = AugustEncryption.HandshakeType.PreferOffline
}
