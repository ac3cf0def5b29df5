package com.elnorel.elnorel.feature.auth.core.data

import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.network.rest.RetrofitSingleton

import app.support.KeyValueStore

import logging3.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.openid.appauth.TokenResponse

/**
 * Keeps the parsed OAuth result from secure storage in memory. setSecurePreferences must be called
 * before any other member is used, or the lateinit property throws
 * UninitializedPropertyAccessException.
 */
object AccessTokenWrapper {

    private lateinit var securePreferences: KeyValueStore

    fun setSecurePreferences(securePreferences: KeyValueStore) {
        this.securePreferences = securePreferences
    }

    /**
     * Volatile so that a value written on the IO dispatcher is visible to callers on other
     * threads.
     */
    @Volatile
    private var cachedOAuthResult: OAuthResult? = null

    /**
     * Clears the cache before reloading, so the cache matches the JSON that was just stored.
     */
    private fun refreshOAuthResult() {
        AppLogger.coreLogger.info("AccessTokenWrapper", "refreshOAuthResult()")
        cachedOAuthResult = null
        getOAuthResult()
    }

    /**
     * Retrieves the current OAuth access token from the secure preferences.
     * If the token is cached, it is returned directly. Otherwise, the method
     * attempts to load and parse the token from secure storage.
     *
     * @return The access token as a string if available, or null if the token is missing or cannot be parsed.
     */
    fun getAccessToken(): String? = getOAuthResult()?.access_token

    fun getOAuthResult(): OAuthResult? {
        // A cached result is returned without checking whether it has expired.
        cachedOAuthResult?.let { return it }

        AppLogger.coreLogger.info("AccessTokenWrapper", "getOAuthResult")
        val oAuthResultString = securePreferences.getString("access_token", "")

        // A missing or empty entry caches nothing, so the next call reads storage again.
        if (oAuthResultString.isNullOrEmpty()) {
            AppLogger.coreLogger.error("AccessTokenWrapper", "OAuthResult not found in secure preferences")
            return null
        }

        // A parse failure returns null and leaves the cache untouched. A successful parse that
        // yields null stores null, so the next call parses again.
        return runCatching {
            RetrofitSingleton.generateMoshi().adapter(OAuthResult::class.java).fromJson(oAuthResultString)
        }.onSuccess { result ->
            cachedOAuthResult = result
            if (result != null) {
                AppLogger.coreLogger.info("AccessTokenWrapper", "OAuthResult refreshed successfully")
            } else {
                AppLogger.coreLogger.error("AccessTokenWrapper", "Error: OAuthResult parsed as null")
            }
        }.onFailure { e ->
            AppLogger.coreLogger.error("AccessTokenWrapper", "Cannot parse OAuthResult: ", e)
        }.getOrNull()
    }

    /**
     * Removes the OAuth result from secure preferences and clears the cached result.
     *
     * This method performs the following steps:
     * 1. Logs the removal action.
     * 2. Removes the access token from secure preferences.
     * 3. Clears the cached OAuth result from memory.
     *
     */
    suspend fun removeOAuthResult() {
        withContext(Dispatchers.IO) {
            AppLogger.coreLogger.info("AccessTokenWrapper", "Removing OAuthResult from secure preferences")
            securePreferences.remove("access_token")
            cachedOAuthResult = null
        }
    }

    /**
     * Saves the provided [TokenResponse] as an [OAuthResult] in secure storage.
     * This method serializes the token response into a JSON format and stores it
     * using a secure key-value store.
     *
     * After saving the result, it triggers a refresh of the in-memory wrapper
     * to ensure that the cached token data reflects the latest saved value.
     *
     * @param tokenResponse The OAuth token response received from the authentication server.
     */
    suspend fun saveOAuthResult(tokenResponse: TokenResponse) = withContext(Dispatchers.IO) {
        val accessToken = tokenResponse.accessToken
        val tokenType = tokenResponse.tokenType ?: "Bearer" // Defaults to "Bearer" if not provided
        val expiresAt = tokenResponse.accessTokenExpirationTime
        val refreshToken = tokenResponse.refreshToken

        // Any missing field ends the save without writing, and the previously stored token stays
        // in place.
        if (accessToken == null || refreshToken == null || expiresAt == null) {
            AppLogger.coreLogger.error("AccessTokenWrapper", "TokenResponse is missing required fields.")
            return@withContext
        }

        val currentTimeMillis = System.currentTimeMillis()

        // Create an OAuthResult instance from the TokenResponse
        val oAuthResult = OAuthResult(
            access_token = accessToken,
            token_type = tokenType,
            expires_in = expiresAt,
            refresh_token = refreshToken,
            created_at = currentTimeMillis // Capturing when the token was issued
        )

        oAuthResult.isExpired()

        // A serialization failure or null JSON ends the save before anything is written.
        val jsonString = runCatching { RetrofitSingleton.generateMoshi().adapter(OAuthResult::class.java).toJson(oAuthResult) }
                .onSuccess { json -> AppLogger.coreLogger.info("AccessTokenWrapper", "Successfully serialized OAuthResult to JSON") }
                .onFailure { e ->
                    AppLogger.coreLogger.error("AccessTokenWrapper", "Failed to serialize OAuthResult to JSON: ", e)
                    return@withContext
                }.getOrNull() ?: return@withContext

        // Storage is written before the refresh, so the reloaded cache reflects the new value.
        securePreferences.putString("access_token", jsonString)

        refreshOAuthResult()

        AppLogger.coreLogger.info("AccessTokenWrapper", "OAuthResult saved to secure preferences")
    }
}
