/*
 * Reacts to OkHttp authentication challenges: a 401 from any host outside a fixed set triggers a
 * blocking logout, and no retry request is ever returned.
 */
package com.elnorel.elnorel.network.rest

import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.utils.LogOutManager
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import logging3.AppLogger
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@StabilityInferred(parameters = 0)
class RefreshTokenAuthenticator : Authenticator, KoinComponent {

    /**
     * Resolved lazily from Koin on first use.
     */
    private val logOutManager : LogOutManager by inject()

    // Hosts whose 401 responses don't trigger a logout
    private val nonAuthHosts: Set<String?> = setOf(
        "https://camera-service-prod.camera-prod.example".toHttpUrlOrNull()?.host,
        "https://camera-service-development.camera-dev.example".toHttpUrlOrNull()?.host,
        "https://camera-service-staging.camera-dev.example".toHttpUrlOrNull()?.host,
    )

    companion object {
        private const val TAG = "AuthErrorAuthenticator"
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val failedUrl = response.request.url
            val key = failedUrl.host + failedUrl.encodedPath

            // Only the host is compared, so every path on a listed host skips logout.
            if (failedUrl.host in nonAuthHosts) {
                // Don't log out for these hosts
                AppLogger.instance.warn(TAG, "401 from non-auth host $key — propagating without logout")
                return null
            }

            AppLogger.instance.error(TAG, "Authorization error, logging out (401 from $key)")


            // authenticate is synchronous, so runBlocking holds the network thread until logout
            // completes.
            runBlocking {
                logOutManager.authErrorLogOut(401)
            }
        }
        // Null tells OkHttp not to retry, so the 401 or any other challenge reaches the caller
        // unchanged.
        return null
    }
}
