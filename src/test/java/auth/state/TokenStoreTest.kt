/*
 * Takes the TokenStore instance through a sign-in built from AppAuth types. A configuration is
 * set, and a token response from an authorization-code exchange is saved and read back. Then
 * refreshing the session and clearing it each leave no token response.
 */
package auth.state

import android.app.Application
import android.net.Uri
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenStoreTest {

    private val config = AuthorizationServiceConfiguration(Uri.parse("https://auth.test/authorize"), Uri.parse("https://auth.test/token"))
    private val request = AuthorizationRequest.Builder(config, "app", ResponseTypeValues.CODE, Uri.parse("app://callback")).build()

    @Test
    fun aSignInKeepsItsTokenUntilTheSessionIsCleared() {
        val store = TokenStore.instance
        store.setAuthorizationResponse(config)
        // TokenResponse.Builder needs the token request it answers. One is made from an
        // authorization response to the request above, with a dummy code.
        val tokens = TokenResponse.Builder(AuthorizationResponse.Builder(request).setAuthorizationCode("code").build().createTokenExchangeRequest())
            .setAccessToken("access")
            .setTokenType("Bearer")
            .build()

        store.saveTokenResponse(tokens)
        assertEquals("access", store.getTokenResponse()?.accessToken)

        // refreshSession on its own already drops the saved token response. clearSession after it
        // still gives null.
        store.refreshSession()
        assertNull(store.getTokenResponse())
        store.clearSession()
        assertNull(store.getTokenResponse())
    }
}
