/*
 * Carries a BleVersionInfo state plus the inherited exception, and clear sets both to null.
 */
package com.oblevex.justinmobile.obscured

class SessionResult : BaseSessionResult() {

    private var state2: BleVersionInfo? = null

    fun setState(state: BleVersionInfo?) {
        state2 = state
    }

    fun clear() {
        exception = null
        state2 = null
    }

    fun getState2(): BleVersionInfo? = state2
}
