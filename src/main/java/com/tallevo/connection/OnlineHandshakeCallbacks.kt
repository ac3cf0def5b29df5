/*
 * Supplies the secure-connection handshake callbacks by passing the begin and finalize steps
 * straight to August.remoteRepo and always choosing an online-only handshake. One shared instance
 * is handed out through getInstance.
 */
package com.tallevo.connection

import com.tallevo.August
import com.tallevo.ble2.AugustEncryption.HandshakeSelector
import com.tallevo.ble2.AugustEncryption.HandshakeType
import com.tallevo.ble2.AugustEncryption.HttpInterface

class OnlineHandshakeCallbacks private constructor() : HttpInterface, HandshakeSelector {
    override fun beginSecureConnection(lockId: String, mRand1: Int, mRand2: Int, intent: String?): ByteArray {
            return August.remoteRepo.beginSecureConnection(lockId, mRand1, mRand2, intent)
    }

    override fun finalizeSecureConnection(lockId: String, responseBytes: ByteArray): IntArray {
            return August.remoteRepo.finalizeSecureConnectionAndWait(lockId, responseBytes)
    }

    /**
     * Ignores lockId, so every lock gets OnlineOnly.
     */
    override fun getHandshakeStrategy(lockId: String): HandshakeType {
        return HandshakeType.OnlineOnly
    }

    companion object {

        private var instance: OnlineHandshakeCallbacks? = null

        /**
         * Creation happens under a lock on the class object, so concurrent first calls build one
         * instance; later calls return that same object.
         */
        fun getInstance(): OnlineHandshakeCallbacks? {
            synchronized(OnlineHandshakeCallbacks::class.java) {
                if (instance == null) {
                    instance = OnlineHandshakeCallbacks()
                }
            }
            return instance
        }
    }
}
