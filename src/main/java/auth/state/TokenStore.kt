package auth.state

import net.openid.appauth.c_2
import net.openid.appauth.h_2
import net.openid.appauth.o_2

object TokenStore {
    private var authState: c_2? = null
    private var lastToken: String? = null

    /**
     * Does nothing unless a state exists and a() returns non-null. Otherwise it replaces the state
     * and clears lastToken.
     */
    fun refreshSession() {
        authState?.a()?.let { token ->
            authState = c_2(token)
            lastToken = null
        }
    }

    fun setAuthorizationResponse(authorizationResponse: h_2?) {
        authState = authorizationResponse?.let { c_2(it) }
    }

    fun saveTokenResponse(tokenResponse: o_2) {
        // A null e keeps the previous lastToken.
        tokenResponse.e?.let {
            lastToken = it
        }
        authState?.c(tokenResponse, null)
    }

    fun getTokenResponse(): o_2? {
        return authState?.b()
    }

    /**
     * lastToken survives this.
     */
    fun clearSession() {
        authState = null
    }
}
