/*
 * OkHttp authenticator that, when a response demands credentials, refreshes the OAuth access token
 * using the stored refresh token and retries the failed request with a new Bearer header. A
 * counter in a custom request header limits how often one request chain is refreshed. A lock
 * shared by all instances makes refreshes run one at a time. A successful refresh saves the tokens
 * through ResponseHandler and then re-registers the Firebase messaging token. Returning null makes
 * OkHttp give up and deliver the failing response.
 */
package com.elnorel.elnorel.api

import auth.ResponseHandler
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.notification.BmxFirebaseMessagingService
import com.elnorel.elnorel.ui.auth.core.AppAuthHandler
import com.elnorel.elnorel.utils.Logger2
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import net.openid.appauth.TokenResponse
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import com.elnorel.elnorel.utils.AppPreferences
import java.util.concurrent.locks.ReentrantLock

class RefreshTokenAuthenticator(private val appAuthHandler: AppAuthHandler) : Authenticator {
    //region Properties
    companion object {
        const val TAG = "RefreshTokenAuthenticator"
        const val AUTHORIZATION = "Authorization"
        const val HEADER_RETRY_COUNT = "xInternalRetryCount"
        const val BEARER = "Bearer"

        /**
         * Kept in the companion, so it serializes refreshes across every instance of this
         * authenticator.
         */
        private val lock = ReentrantLock()
        const val MAX_ALLOWABLE_RETRY_ATTEMPTS = 2
    }
    //endregion

    override fun authenticate(route: Route?, response: Response): Request? {

        Logger2.info(TAG, "Start authenticate")

        val token = ResponseHandler.getOAuthResult()?.refresh_token

        if (token == null) {
            Logger2.error(TAG, "Refresh Token is NULL")
            return null
        }

        // Counts refreshes already done for this chain. A first failure has no header and gives 0,
        // the retried request carries 1, the next 2, so with a limit of 2 the third failure stops.
        val retryCount = retryCount(response)
        if (retryCount >= MAX_ALLOWABLE_RETRY_ATTEMPTS) {
            Logger2.error(TAG, "Renew Token retry count exceeded!")
            return null
        }

        // Only one request refreshes the token at a time
        lock.lock()
        Logger2.debug(TAG, "Lock acquired")
        return try {
            // Read again after taking the lock, because a refresh finished by another thread while
            // this one waited will have saved a newer refresh token. Falls back to the earlier
            // value if none is stored now.
            val currentToken = ResponseHandler.getOAuthResult()?.refresh_token ?: token
            val tokenResponse =
                runBlocking { refreshAccessToken(refreshToken = currentToken) }
            handleTokenRefreshResult(tokenResponse, response)
        } catch (e: Exception) {
            // Any failure, including the exception thrown for a null refresh result, ends in a
            // null request.
            handleTokenRefreshResult(null, response)
        } finally {
            lock.unlock()
            Logger2.debug(TAG, "Lock released")
        }
    }

    private suspend fun refreshAccessToken(refreshToken: String): TokenResponse? = withContext(Dispatchers.IO) {
        Logger2.debug(TAG, "Refreshing access token")
        val token = appAuthHandler.refreshToken(refreshToken)
        token?.let {
            ResponseHandler.saveTokenResponse(it)
            registerFCMToken();
        }
        // Throwing instead of returning null sends a failed refresh through the catch in
        // authenticate.
        token ?: throw Exception("Token refresh failed")
    }

    private fun handleTokenRefreshResult(token: TokenResponse?, response: Response): Request? {
        Logger2.debug(TAG, "Token refresh result received")
        return generateAuthenticatedRequestIfNeeded(token, response)
    }

    private fun generateAuthenticatedRequestIfNeeded(token: TokenResponse?, response: Response): Request? {
        return token?.let {
            Logger2.debug(TAG, "Generating authenticated request")
            val request = response.request
            // The counter is read from the request that just failed and raised by one, so it grows
            // with each retry.
            val retryCount = retryCount(response) + 1
            generateAuthenticatedRequest(request, it, retryCount)
        }
    }

    private fun generateAuthenticatedRequest(
        request: Request,
        token: TokenResponse,
        retryCount: Int
    ): Request {
        val newRequest = request.newBuilder()
        newRequest.header(AUTHORIZATION, "$BEARER ${token.accessToken}")
        newRequest.header(HEADER_RETRY_COUNT, retryCount.toString())
        return newRequest.build()
    }

    private fun retryCount(response: Response?) = response
        ?.request
        ?.header(HEADER_RETRY_COUNT)
        ?.toIntOrNull()
        ?: 0

    private fun registerFCMToken() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Logger2.warn(
                        TAG,
                        "FCM getInstanceId failed",
                        task.exception
                    )
                    return@addOnCompleteListener
                }
                val token = task.result?.token
                if (token == null || token.isEmpty()) {
                    Logger2.warn(
                        TAG,
                        "FCM token is null or empty"
                    )
                    return@addOnCompleteListener
                }
                // The listener does not run inside a coroutine, so storing the token and calling
                // the server happen in a new IO scope.
                CoroutineScope(Dispatchers.IO).launch {
                    val context = ElnoRelApplication.getInstance().applicationContext
                    // commit writes synchronously, which is why this runs on the IO dispatcher.
                    AppPreferences.getPreferences(context).edit()
                        .putString("register_token_on_server", token).commit()
                    BmxFirebaseMessagingService.registerTokenOnServer(context, token)
                    Logger2.info(TAG, "registerFCMToken()")
                }
            }
    }
}
