package com.elnorel.elnorel.feature.legacy.integration.salto.data

import android.net.Uri
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixConstants
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixLocalRepository

/**
 * The signed-in user's Salto KS account as this device holds it: the tokens that connecting the
 * account stored for the current account's environment ([ElsaNixLocalRepository]).
 */
class ElsaNixRepository {

    private val constants = ElsaNixConstants.forCurrentAccount()

    private val localRepository = ElsaNixLocalRepository(constants)

    /** The user has connected a Salto KS account (the integration list shows it as added). */
    fun hasTokens(): Boolean = localRepository.getAccessToken() != null

    /** The Salto KS account is connected, so the home tab offers its lock. */
    fun isEnabled(): Boolean = hasTokens()

    /** Forgets the connected account: its tokens are removed from this device. */
    fun disconnect() = localRepository.clearAccessToken()

    /** The Salto KS sign-in page of the current account's environment (an OAuth code request). */
    fun signInUri(): Uri = Uri.parse(constants.authorizeUrl).buildUpon()
        .appendQueryParameter("client_id", constants.clientId)
        .appendQueryParameter("redirect_uri", constants.redirectUri)
        .appendQueryParameter("response_type", "code")
        .build()
}
