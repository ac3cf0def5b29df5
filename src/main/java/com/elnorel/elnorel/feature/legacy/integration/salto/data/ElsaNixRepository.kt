package com.elnorel.elnorel.feature.legacy.integration.salto.data

import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixConstants
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixLocalRepository

/**
 * The signed-in user's Salto KS account as this device holds it: the tokens that connecting the
 * account stored for the current account's environment ([ElsaNixLocalRepository]).
 */
class ElsaNixRepository {

    private val localRepository = ElsaNixLocalRepository(ElsaNixConstants.forCurrentAccount())

    /** The user has connected a Salto KS account (the integration list shows it as added). */
    fun hasTokens(): Boolean = localRepository.getAccessToken() != null

    /** The Salto KS account is connected, so the home tab offers its lock. */
    fun isEnabled(): Boolean = hasTokens()
}
