/*
 * Runs an OAuth authorization-code login and refresh-token renewal through the AppAuth library,
 * taking endpoints and client settings from the account type stored in preferences. A caller first
 * gets a browser intent from getAuthorizationIntent, then passes the returned redirect intent to
 * onLoginResponse, which validates it, exchanges the code for tokens and stores them. The
 * authService field carries the AuthorizationService from the intent step to a successful
 * exchange, where it is disposed. refreshAccessToken renews tokens and logs the user out when the
 * server rejects the refresh token as an invalid grant; clearSession resets the token store.
 */
package com.elnorel.elnorel.feature.auth.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import app.auth.config.AuthConfigReader
import app.auth.config.SharedPreferencesUtil2
import auth.state.TokenStore
import com.elnorel.elnorel.feature.auth.core.data.AccessTokenWrapper
import com.elnorel.elnorel.feature.auth.core.data.ApplicationException
import com.elnorel.elnorel.feature.auth.core.data.ServerCommunicationException
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.utils.LogOutManager
import config.ApplicationConfig
import logging3.AppLogger
import java.net.HttpURLConnection
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import net.openid.appauth.CodeVerifierUtil
import net.openid.appauth.NoClientAuthentication
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AppAuthHandler(private val context: Context) : KoinComponent {

    /**
     * Read by getAccountType on every call, so a changed "pref_environment" value takes effect at
     * the next login or refresh.
     */
    private val preferences: SharedPreferences = SharedPreferencesUtil2.instance.getDefaultPreferences(context)
    /**
     * Loaded here without an account type; createServiceConfiguration replaces it with the config
     * for the current account type before any clientID is read.
     */
    private var authConfig: ApplicationConfig = AuthConfigReader().loadConfig(context.applicationContext)
    /**
     * Set by buildAuthorizationRedirectIntent and kept until a successful code exchange disposes
     * it and sets it back to null.
     */
    private var authService: AuthorizationService? = null
    private val logOutManager: LogOutManager by inject()

    /**
     * Joins whatever details the exception has with " : " and logs the same text it returns. For
     * example, type 1, code 5, error "invalid_request" and no description give "(1 / 5) :
     * invalid_request : Unknown Error"; a null exception gives just "Unknown Error".
     */
    private fun buildServerCommunicationException(defaultMessage: String, authorizationException: AuthorizationException?): ServerCommunicationException {
        val errorDetails = mutableListOf<String>()

        if (authorizationException != null) {
            errorDetails.add("(${authorizationException.type} / ${authorizationException.code})")
        }
        authorizationException?.error?.let { errorDetails.add(it) }
        errorDetails.add(authorizationException?.errorDescription ?: "Unknown Error")

        AppLogger.getLogger().logErrorMessage("AppAuthHandler", errorDetails.joinToString(" : "))
        return ServerCommunicationException(defaultMessage, errorDetails.joinToString(" : "))
    }

    /**
     * Wraps AppAuth's callback in a suspend call. Server errors resume with a result rather than
     * throwing; only a callback with neither a response nor an exception resumes with a
     * RuntimeException.
     */
    private suspend fun exchangeCode(authorizationResponse: AuthorizationResponse): AuthResult {
        return suspendCoroutine { continuation: Continuation<AuthResult> ->
            AppLogger.getLogger().logInfo("AppAuthHandler", "exchangeAuthorizationCode start")

            // A separate one-shot service for the exchange, disposed as soon as the callback runs,
            // whatever the outcome.
            val exchangeService = AuthorizationService(context)
            exchangeService.performTokenRequest(authorizationResponse.createTokenExchangeRequest(), NoClientAuthentication.INSTANCE, object : AuthorizationService.TokenResponseCallback {
                override fun onTokenRequestCompleted(tokenResponse: TokenResponse?, authorizationException: AuthorizationException?) {
                    exchangeService.dispose()
                    if (authorizationException != null) {
                        val ex = buildServerCommunicationException("Authorization Response Error", authorizationException)
                        // An error whose cause mentions "ID Token expired" becomes TimeErrorResult
                        // so callers can treat it as a time error; every other error becomes
                        // ErrorResult.
                        val result = if (authorizationException.cause?.message?.contains("ID Token expired") == true) {
                            AuthResult.TimeErrorResult(ex)
                        } else {
                            AuthResult.ErrorResult(ex)
                        }
                        continuation.resume(result)
                    } else if (tokenResponse != null) {
                        // dispose returns Unit, so apply runs whenever the field was non-null and
                        // clears it; a null field is left untouched.
                        authService?.dispose()?.apply {
                            authService = null
                        }
                        AppLogger.getLogger().logInfo("AppAuthHandler", "exchangeAuthorizationCode completed successfully")
                        continuation.resume(AuthResult.SuccessResult(tokenResponse))
                    } else {
                        continuation.resumeWithException(RuntimeException("Authorization code grant returned an empty response"))
                    }
                }
            })
        }
    }

    private fun buildAuthorizationRedirectIntent(): Intent {
        AppLogger.getLogger().logInfo("AppAuthHandler", "getAuthorizationRedirectIntent()")

        // Disposes any service left from an earlier attempt before replacing it, so repeated login
        // attempts keep at most one live instance in the field.
        this.authService?.dispose()
        val authService = AuthorizationService(context.applicationContext).also { this.authService = it }
        // Must come before authConfig is read below, because it reloads authConfig for the current
        // account type.
        val serviceConfiguration = createServiceConfiguration()
        // A fresh PKCE verifier per request; AppAuth keeps it in the request, so the later token
        // exchange built from the response can send it.
        val codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier()

        val authRequest = AuthorizationRequest.Builder(
            serviceConfiguration,
            authConfig.clientID,
            "code",
            Uri.parse(authConfig.redirectUri)
        )
            .setPrompt("login")
            .setScope(authConfig.scope)
            .setCodeVerifier(codeVerifier)
            .build()

        return authService.getAuthorizationRequestIntent(authRequest)
    }

    /**
     * Fails only when the response is missing; the exception, if any, only enriches the error
     * message.
     */
    private fun validateAuthorizationResponse(authResponse: AuthorizationResponse?, authException: AuthorizationException?): AuthorizationResponse {
        if (authResponse == null) {
            throw buildServerCommunicationException("Authorization Request Error", authException)
        }
        AppLogger.getLogger().logInfo("AppAuthHandler", "Authorization response received successfully")
        return authResponse
    }

    private suspend fun handleLoginResponse(intent: Intent): AuthResult {
        AppLogger.getLogger().logInfo("AppAuthHandler", "handleLoginResponse()")

        return try {
            val authResponse = AuthorizationResponse.fromIntent(intent)
            val authException = AuthorizationException.fromIntent(intent)
            // A missing response throws here and is handled by the outer catch below.
            val validAuthResponse = validateAuthorizationResponse(authResponse, authException)

            // The inner catch turns an ApplicationException from the exchange into ErrorResult;
            // the RuntimeException for an empty callback response is not an ApplicationException
            // and reaches the caller.
            val result = try {
                exchangeCode(validAuthResponse)
            } catch (e: ApplicationException) {
                AppLogger.getLogger().logErrorMessage("AppAuthHandler", e.message ?: "Error redeeming code for tokens")
                AuthResult.ErrorResult(ServerCommunicationException("Redeem Code Error", e.message ?: "Error redeeming code for tokens"))
            }

            if (result is AuthResult.SuccessResult) {
                // Both stores are written on the main dispatcher, AccessTokenWrapper first, and
                // only for a successful result.
                withContext(Dispatchers.Main) {
                    AccessTokenWrapper.saveOAuthResult(result.tokenResponse)
                    TokenStore.instance.saveTokenResponse(result.tokenResponse)
                }
            }
            result
        } catch (e: ApplicationException) {
            AppLogger.getLogger().logErrorMessage("AppAuthHandler", e.message ?: "General application exception occurred")
            AuthResult.ErrorResult(ServerCommunicationException("Redeem Code Error", e.message ?: "Error redeeming code for tokens"))
        }
    }

    fun getAccountType(): AccountType {
        // Defaults to the PROD name when nothing is stored; the string is then passed to
        // AccountType.parseOrDefault.
        val accountTypeString = preferences.getString("pref_environment", AccountType.PROD.toString())!!

        return AccountType.parseOrDefault(accountTypeString)
    }

    private fun refreshAuthConfig(type: AccountType) {
        authConfig = AuthConfigReader().loadConfig(context.applicationContext, type)
    }

    /**
     * Besides building the configuration, this reloads authConfig and hands the configuration to
     * TokenStore, so calling it has side effects. With a domain D, the endpoints are
     * D/oauth/authorize and D/oauth/token.
     */
    fun createServiceConfiguration(): AuthorizationServiceConfiguration {
        val accountType = getAccountType()
        refreshAuthConfig(accountType)
        val domain = AuthDomainManager.getAccountApi(accountType)

        return AuthorizationServiceConfiguration(
            Uri.parse("$domain/oauth/authorize"),
            Uri.parse("$domain/oauth/token")
        ).also {
            TokenStore.instance.setAuthorizationResponse(it)
        }
    }

    suspend fun getAuthorizationIntent(): Intent {
        return buildAuthorizationRedirectIntent()
    }

    suspend fun onLoginResponse(intent: Intent) = handleLoginResponse(intent)

    /**
     * Resumes with the new TokenResponse, with null after an invalid-grant logout, or with a
     * RuntimeException for any other failure.
     */
    suspend fun refreshAccessToken(refreshToken: String): TokenResponse? = suspendCoroutine { continuation: Continuation<TokenResponse?> ->
        AppLogger.getLogger().logInfo("AppAuthHandler", "Refreshing access token")

        // Called before clientID is read so the request uses the client of the current account
        // type.
        val authConfiguration = createServiceConfiguration()
        val refreshTokenRequest = TokenRequest.Builder(authConfiguration, authConfig.clientID)
            .setGrantType("refresh_token")
            .setRefreshToken(refreshToken)
            .build()

        val authService = AuthorizationService(context.applicationContext)
        authService.performTokenRequest(refreshTokenRequest, NoClientAuthentication.INSTANCE, object : AuthorizationService.TokenResponseCallback {
            override fun onTokenRequestCompleted(tokenResponse: TokenResponse?, authorizationException: AuthorizationException?) {
                authService.dispose()
                if (tokenResponse != null) {
                    AppLogger.getLogger().logInfo("AppAuthHandler", "Refresh token grant response received successfully")
                    continuation.resume(tokenResponse)
                } else {
                    authorizationException?.let {
                        // An invalid grant means the refresh token is no longer accepted: log the user out
                        if (it.type == 2 && it.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code) {
                            AppLogger.getLogger().logErrorMessage("AppAuthHandler", "Refresh token expired and the user must re-authenticate ${it.code} ${it.errorDescription}")

                            // The logout runs on the IO dispatcher, and the coroutine is resumed
                            // only after it finishes, so the caller sees null once the logout is
                            // done.
                            CoroutineScope(Dispatchers.Main).launch {
                                withContext(Dispatchers.IO) {
                                    logOutManager.authErrorLogOut(HttpURLConnection.HTTP_BAD_REQUEST)
                                }

                                continuation.resume(null)
                            }
                        } else {
                            continuation.resumeWithException(RuntimeException("Unknown error occurred while refreshing token", it))
                        }
                    } ?: continuation.resumeWithException(RuntimeException("Unknown error occurred while refreshing token"))
                }
            }
        })
    }

    /**
     * Calls refreshSession and then clearSession on the shared TokenStore, in that order.
     */
    fun clearSession() {
        TokenStore.instance.apply {
            refreshSession()
            clearSession()
        }
    }
}
