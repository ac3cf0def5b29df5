package app.salto.auth

import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixConstants
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixLocalRepository

/**
 * The signed-in user's Salto KS account on this device: connected while the tokens that the
 * account's sign-in stored are kept (for the current account's environment); disconnecting
 * drops them.
 */
class ElsaNixManager {

    private val localRepository
        get() = ElsaNixLocalRepository(ElsaNixConstants.forCurrentAccount())

    fun isConnected(): Boolean = localRepository.getAccessToken() != null

    fun disconnect() {
        localRepository.clearAccessToken()
    }
}
