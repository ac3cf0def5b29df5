package auth.state

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse

object TokenStore {
    val instance: TokenStore get() = this

    private var authState: AuthState? = null
    private var lastToken: String? = null

    /**
     * Does nothing unless a state exists and holds its service configuration. Otherwise it replaces the state
     * and clears lastToken.
     */
    fun refreshSession() {
        authState?.authorizationServiceConfiguration?.let { token ->
            authState = AuthState(token)
            lastToken = null
        }
    }

    fun setAuthorizationResponse(authorizationResponse: AuthorizationServiceConfiguration?) {
        authState = authorizationResponse?.let { AuthState(it) }
    }

    fun saveTokenResponse(tokenResponse: TokenResponse) {
        // A null access token keeps the previous lastToken.
        tokenResponse.accessToken?.let {
            lastToken = it
        }
        authState?.update(tokenResponse, null)
    }

    fun getTokenResponse(): TokenResponse? {
        return authState?.lastTokenResponse
    }

    /**
     * lastToken survives this.
     */
    fun clearSession() {
        authState = null
    }
}
