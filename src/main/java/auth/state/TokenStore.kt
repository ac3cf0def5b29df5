package auth.state

import net.openid.appauth.AuthState as c_2
import net.openid.appauth.AuthorizationServiceConfiguration as h_2
import net.openid.appauth.TokenResponse as o_2

object TokenStore {
    val instance: TokenStore get() = this

    private var authState: c_2? = null
    private var lastToken: String? = null

    /**
     * Does nothing unless a state exists and holds its service configuration. Otherwise it replaces the state
     * and clears lastToken.
     */
    fun refreshSession() {
        authState?.authorizationServiceConfiguration?.let { token ->
            authState = c_2(token)
            lastToken = null
        }
    }

    fun setAuthorizationResponse(authorizationResponse: h_2?) {
        authState = authorizationResponse?.let { c_2(it) }
    }

    fun saveTokenResponse(tokenResponse: o_2) {
        // A null access token keeps the previous lastToken.
        tokenResponse.accessToken?.let {
            lastToken = it
        }
        authState?.update(tokenResponse, null)
    }

    fun getTokenResponse(): o_2? {
        return authState?.lastTokenResponse
    }

    /**
     * lastToken survives this.
     */
    fun clearSession() {
        authState = null
    }
}
