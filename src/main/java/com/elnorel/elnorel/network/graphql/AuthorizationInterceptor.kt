package com.elnorel.elnorel.network.graphql

import com.elnorel.elnorel.data.repository.PermanentTokenRepository
import com.elnorel.elnorel.utils.LogOutManager
import logging3.AppLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Intercepts GraphQL requests to inject a valid Bearer token.
 *
 * For most requests, the token from PermanentTokenRepository is injected directly.
 * If no token is available, it is refreshed via PermanentTokenRepository.refreshPermanentToken().
 * If the refresh fails, LogOutManager logs the user out and the request fails with an IOException.
 */
class AuthorizationInterceptor : Interceptor, KoinComponent {
    private val permanentTokenRepository: PermanentTokenRepository by inject()
    private val logOutManager: LogOutManager by inject()

    /**
     * Order matters: the /login check runs first, so login calls go out without a token even if
     * they also carry No-Authorization.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Skip authorization for the permanent token request (/login endpoint)
        if (request.url.encodedPath.contains("/login")) {
            AppLogger.logger.logDebug("AuthorizationInterceptor", "Skipping auth for permanent token request: ${request.url}")
            // Any Authorization header already set is stripped, so the token request never sends a
            // stale bearer token.
            val requestWithoutAuth = request.newBuilder()
                .removeHeader("Authorization")
                .build()
            return chain.proceed(requestWithoutAuth)
        }
        // Skip authorization if explicitly requested
        if (request.header("No-Authorization") != null) {
            // The marker header is removed before sending and no Authorization header is added.
            val authorizedRequest = request.newBuilder()
                .removeHeader("No-Authorization")
                .build()
            return chain.proceed(authorizedRequest)
        }
        // Get permanent token for all other requests (only if authorization is needed)
        var permanentToken = permanentTokenRepository.getSavedToken()
        // An empty string counts as missing, the same as null.
        if (permanentToken.isNullOrEmpty()) {
            AppLogger.logger.logWarningMessage(
                "AuthorizationInterceptor",
                "permanentToken is null for a request requiring authorization"
            )

            // Attempt to refresh the token before failing the request
            try {
                // runBlocking holds this OkHttp thread until the refresh finishes, because
                // intercept must return synchronously. Only IllegalStateException triggers logout;
                // other exceptions propagate as they are.
                permanentToken = runBlocking {
                    permanentTokenRepository.getPermanentToken()
                }
            } catch (e: IllegalStateException) {
                // The token could not be refreshed: log out and report the failure as an IOException.
                AppLogger.logger.logWarningMessage(
                    "AuthorizationInterceptor",
                    "No refresh token — triggering auth logout: ${e.message}"
                )
                runBlocking {
                    logOutManager.authErrorLogOut()
                }
                // Thrown as IOException so the call fails through the interceptor's declared
                // exception type; the original exception is kept as the cause.
                throw IOException("Auth session expired: ${e.message}", e)
            }
        }

        // Add the Authorization header with the permanent token
        val authorizedRequest = request.newBuilder()
            .header("Authorization", "Bearer $permanentToken")
            .build()

        return chain.proceed(authorizedRequest)
    }
}
