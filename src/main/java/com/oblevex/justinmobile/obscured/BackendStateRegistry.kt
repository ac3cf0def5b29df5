/*
 * Keeps one process-wide on/off flag per ConnectionType2 in an EnumMap held by the companion
 * object. Callers use only setState and getState, and each call first runs ensureInitialized,
 * which creates the instance and the map once under a double-checked lock on the class.
 */
package com.oblevex.justinmobile.obscured

import java.util.EnumMap

/**
 * Singleton to track what backend are already enabled.
 */
class BackendStateRegistry private constructor() {
    companion object {
        @Volatile
        private var instance: BackendStateRegistry? = null
        private lateinit var mStateMap: MutableMap<ConnectionType2, Boolean>

        private fun ensureInitialized() {
            if (instance == null) {
                synchronized(
                    BackendStateRegistry::class.java
                ) {
                    if (instance == null) {
                        instance = BackendStateRegistry()
                        mStateMap = EnumMap(ConnectionType2::class.java)
                    }
                }
            }
        }

        fun setState(backend: ConnectionType2, enabled: Boolean) {
            ensureInitialized()
            mStateMap[backend] = enabled
        }

        fun getState(backend: ConnectionType2?): Boolean {
            ensureInitialized()
            // A backend that was never set, or a null backend, reads as false rather than failing.
            return if (mStateMap.containsKey(backend)) mStateMap[backend]!! else false
        }
    }
}
