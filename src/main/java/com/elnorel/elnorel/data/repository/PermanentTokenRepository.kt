/*
 * Obtains a permanent token from a `/login` call on the endpoint DomainManager gives, stores it
 * under the "permanent_token" key, and revokes it. There are two ways to get it: an explicit
 * request in fetchAndSavePermanentToken, or an automatic exchange in getPermanentToken that
 * refreshes the OAuth access token and sends it as the authorization code. In getPermanentToken, a
 * mutex and one shared Deferred let concurrent callers wait on a single exchange instead of
 * starting several. getSavedToken is the read path that every other method relies on to decide
 * whether a token already exists.
 */
package com.elnorel.elnorel.data.repository

import android.content.Context
import com.elnorel.elnorel.data.retrofit_api.PermanentTokenApi
import com.elnorel.elnorel.feature.auth.core.AppAuthHandler
import com.elnorel.elnorel.feature.auth.core.data.AccessTokenWrapper
import com.elnorel.elnorel.model.dto.PermanentToken
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.utils.MobileDeviceInfoProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging3.AppLogger
import app.support.KeyValueStore

class PermanentTokenRepository(
    private val appAuthHandler: AppAuthHandler,
    private val permanentTokenService: PermanentTokenApi,
    private val securePreferences: KeyValueStore,
    private val context: Context,
    private val deviceInfoProvider: MobileDeviceInfoProvider
) {
    companion object {}

    /**
     * Guards ongoingRefresh inside getPermanentToken, so the check for a running exchange and the
     * start of a new one happen as one step.
     */
    private val mutex = Mutex()
    /**
     * Non-null only while an exchange started by getPermanentToken is running; the caller that
     * started it clears it in its finally block.
     */
    private var ongoingRefresh: Deferred<String>? = null

    suspend fun fetchAndSavePermanentToken(
        request:  PermanentToken.Request
    ): Result<PermanentToken.Response> {
        try {
            // Log the request initiation
            AppLogger.coreLogger.logInfo("PermanentTokenRepository", "getPermanentToken: request initiated.")
            val denizenBaseUrl = DomainManager.getDenizenEndpoint(context)
            val permanentTokenUrl = "$denizenBaseUrl/login"
            val deviceInfo = deviceInfoProvider.getMobileDeviceInfo()
            // Update the mobileDeviceInfo field with the retrieved value
            val updatedRequest = request.copy(mobileDeviceInfo = deviceInfo)
            // Await the response from the service
            val response = permanentTokenService.getPermanentToken(
                fullUrl = permanentTokenUrl,
                request = updatedRequest
            )
            // Log success with response size or other details if necessary
            AppLogger.coreLogger.logInfo("PermanentTokenRepository", "getPermanentToken: success, token length = ${response.token.length}")
            // The token is stored before success is returned, so a later getSavedToken sees it;
            // any exception above leaves storage unchanged and comes back as Result.failure.
            savePermanentToken(response.token)



            return Result.success(response)
        } catch (e: Exception) {
            // Log the error details for debugging purposes
            AppLogger.coreLogger.logError("PermanentTokenRepository", "getPermanentToken: failed with error ${e.message}", e)
            // Return the failure to the caller
            return Result.failure(e)
        }
    }

    suspend fun getPermanentToken(): String = coroutineScope {
        AppLogger.authLogger.logDebug("PermanentTokenRepository", "getPermanentToken called")
        // Fast path without the lock: a stored non-empty token is returned at once.
        val token = getSavedToken()

        if (!token.isNullOrEmpty()) {
            return@coroutineScope token
        }

        val refresh: Deferred<String>
        mutex.withLock {
            ongoingRefresh?.let {
                AppLogger.authLogger.logDebug("PermanentTokenRepository", "Using ongoing token refresh")
                // A caller that arrives while an exchange is running waits on the same Deferred
                // and gets its token or its exception.
                return@coroutineScope it.await()
            }
            // Checked again under the lock, because another caller may have saved a token between
            // the first check and acquiring the lock.
            getSavedToken()?.takeIf { it.isNotEmpty() }?.let { return@coroutineScope it }

            refresh = async {
                try {
                    val oAuthResult = AccessTokenWrapper.getOAuthResult()
                    val refreshToken = oAuthResult?.refresh_token
                        ?: throw IllegalStateException("No refresh token found!")
                    AppLogger.authLogger.logDebug("PermanentTokenRepository", "Refreshing access token")
                    val newOAuthResult = appAuthHandler.refreshAccessToken(refreshToken = refreshToken)
                        ?: throw IllegalStateException("OAuth result is null — token refresh failed")

                    val newAccessToken = newOAuthResult.accessToken
                        ?: throw IllegalStateException("Access token is null after refresh")

                    AppLogger.authLogger.logDebug("PermanentTokenRepository", "Exchanging access token for permanent token")

                    val denizenBaseUrl = DomainManager.getDenizenEndpoint(context)
                    val permanentTokenUrl = "$denizenBaseUrl/login"
                    val deviceInfo = deviceInfoProvider.getMobileDeviceInfo()

                    val request = PermanentToken.Request(
                        authorizationCode = newAccessToken,
                        mobileDeviceInfo = deviceInfo
                    )
                    val response = permanentTokenService.getPermanentToken(
                        fullUrl = permanentTokenUrl,
                        request = request
                    )
                    AppLogger.authLogger.logDebug("PermanentTokenRepository", "Saving Permanent token")
                    savePermanentToken(response.token)
                    // The OAuth result is removed only after the permanent token is saved, so a
                    // failure at any earlier step keeps the refresh token for a later attempt.
                    AccessTokenWrapper.removeOAuthResult()
                    response.token
                } catch (e: Exception) {
                    AppLogger.authLogger.logError("PermanentTokenRepository", "Failed to refresh token and get permanent token", e)
                    // Rethrown so that await fails both for this caller and for any caller joined
                    // at the shared Deferred.
                    throw e
                }
            }
            ongoingRefresh = refresh
        }

        try {
            refresh.await()
        } finally {
            // Cleared on success and on failure, so the next call after a failed exchange starts a
            // new one instead of awaiting the failed Deferred.
            mutex.withLock { ongoingRefresh = null }
        }
        // The result comes from storage, not from await; null storage after a successful exchange
        // becomes an IllegalStateException.
        return@coroutineScope getSavedToken()
            ?: throw IllegalStateException("Permanent token was not saved")
    }

    fun getSavedToken(): String? {
        // Returns null when no token is stored; callers treat null and empty the same way.
        return securePreferences.getString("permanent_token", null)
    }

    fun resetOngoingRefresh() {
        // Only drops the reference; an exchange already running is not cancelled and may still
        // save its token.
        ongoingRefresh = null
        AppLogger.coreLogger.logInfo("PermanentTokenRepository", "resetOngoingRefresh: ongoing refresh reset.")
    }

    suspend fun revokePermanentToken() {
        val token = getSavedToken()
        // With no stored token, revocation returns without a network call.
        if (token.isNullOrEmpty()) {
            AppLogger.coreLogger.logWarningMessage("PermanentTokenRepository", "No token present — skipping revoke call.")
            return
        }
        try {
            AppLogger.coreLogger.logInfo("PermanentTokenRepository", "revokePermanentToken: request initiated.")
            permanentTokenService.revokePermanentToken()
            AppLogger.coreLogger.logInfo("PermanentTokenRepository", "revokePermanentToken: success.")

            // Clear the token only after successful revocation
            clearToken()
            AppLogger.coreLogger.logInfo("PermanentTokenRepository", "clearToken: success.")
        } catch (e: Exception) {
            AppLogger.coreLogger.logError("PermanentTokenRepository", "revokePermanentToken: failed with error ${e.message}", e)
            throw e
        }
    }

    private fun clearToken() {
        securePreferences.remove("permanent_token")
        AppLogger.coreLogger.logInfo("PermanentTokenRepository", "securePreferences removePermanentToken: success.")
    }

    private fun savePermanentToken(token: String) {
        securePreferences.putString("permanent_token", token)
    }
}
