/*
 * Keeps a process-wide running flag for each connection type in a lazily created enum map. It is
 * reached only through companion functions, and each of them creates the map on first use.
 */
package com.oblevex.justinmobile.obscured

import java.util.EnumMap

class BackendState private constructor() {
    companion object {
        @Volatile
        private lateinit var instance: BackendState

        // Instance of the map containing the backends states
        private lateinit var mStateMap: MutableMap<ConnectionType2, Boolean>

        /**
         * Double-checked creation: the flag is tested again under the class lock, so only the
         * first caller builds the instance and the map, and the map is created together with the
         * instance.
         */
        private fun ensureInitialized() {
            if (!this::instance.isInitialized) {
                synchronized(BackendState::class.java) {
                    if (!this::instance.isInitialized) {
                        instance = BackendState()
                        mStateMap = EnumMap(ConnectionType2::class.java)
                    }
                }
            }
        }

        fun setState(backend: ConnectionType2, isRunning: Boolean) {
            ensureInitialized()
            mStateMap[backend] = isRunning
        }

        fun isEnabled(backendType: ConnectionType2): Boolean {
            ensureInitialized()
            if (mStateMap.containsKey(backendType)) {
                return mStateMap[backendType]!!
            }
            // A type that was never set counts as enabled, so a fresh map reports true for every
            // backend.
            return true
        }
    }
}
