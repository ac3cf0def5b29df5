/*
 * Keeps the app's OAuth token set in secure preferences as one JSON string under the key
 * "access_token", and serves a parsed copy from an in-memory cache. saveOAuthResult builds an
 * OAuthResult from an AppAuth TokenResponse, serializes it with Moshi and writes it. It then
 * clears the cache and re-parses from storage, so the cache matches what was written. On a cache
 * miss, getOAuthResult reads and parses the stored string, logging failures and returning null.
 * setSecurePreferences must run before any other call, because every path reads the lateinit
 * field.
 */
package com.elnorel.elnorel.ui.auth.core.data

import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.api.RetrofitSingleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.Logger
import net.openid.appauth.TokenResponse
import security.SecurePreferences

object AccessTokenWrapper {

    /**
     * Assigned only by setSecurePreferences; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var securePreferences: SecurePreferences

    /**
     * Volatile so a value written on an IO thread by saveOAuthResult is visible to readers on
     * other threads; access is not otherwise synchronized, so concurrent cache misses may each
     * parse storage.
     */
    @Volatile
    private var cachedOAuthResult: OAuthResult? = null

    /**
     * The parsed value is discarded here; only the side effect of refilling the cache from the
     * newly stored string matters.
     */
    private fun refreshOAuthResult() {
        Logger.instance.i("AccessTokenWrapper", "refreshOAuthResult()")
        // Clear cached value
        cachedOAuthResult = null
        // Trigger fetch
        getOAuthResult()
    }

    /**
     * Only a non-null successful parse is cached, so a missing, empty or unparsable entry makes
     * every call read storage again and return null.
     */
    fun getOAuthResult(): OAuthResult? {
        cachedOAuthResult?.let {
            return it
        }

        Logger.instance.i("AccessTokenWrapper", "getOAuthResult")

        // Fetch OAuthResult string from secure preferences
        val oauthResultString = securePreferences.getString("access_token", "")
        // The "" default means an absent key and a stored empty string take the same path.
        if (oauthResultString.isNullOrEmpty()) {
            Logger.instance.e("AccessTokenWrapper", "OAuthResult not found in secure preferences")
            return null
        }

        // runCatching turns malformed JSON into a logged null instead of an exception thrown to
        // the caller.
        val oauthResultResult = runCatching {
            RetrofitSingleton.generateMoshi().adapter(OAuthResult::class.java).fromJson(oauthResultString)
        }
        if (oauthResultResult.isSuccess) {
            cachedOAuthResult = oauthResultResult.getOrNull()
            if (cachedOAuthResult != null) {
                Logger.instance.i("AccessTokenWrapper", "OAuthResult refreshed successfully")
            } else {
                Logger.instance.e("AccessTokenWrapper", "Error: OAuthResult parsed as null")
            }
        }
        oauthResultResult.exceptionOrNull()?.let {
            Logger.instance.e("AccessTokenWrapper", "Cannot parse OAuthResult: ", it)
        }

        return if (oauthResultResult.isFailure) {
            null
        } else {
            oauthResultResult.getOrNull()
        }
    }

    /**
     * getOAuthResult does not suspend, so this runs the preference read and parse directly on the
     * calling thread, blocking it until done.
     */
    fun getOAuthResultBlocking(): OAuthResult? {
        return runBlocking {
            getOAuthResult()
        }
    }

    fun setSecurePreferences(securePreferences: SecurePreferences) {
        this.securePreferences = securePreferences
    }

    /**
     * Nothing is saved unless the access token, refresh token and expiration time are all present;
     * a missing token type falls back to "Bearer".
     */
    suspend fun saveOAuthResult(tokenResponse: TokenResponse) {
        withContext(Dispatchers.IO) {
            val accessToken = tokenResponse.accessToken
            val tokenType = tokenResponse.tokenType ?: "Bearer"
            // AppAuth reports this as an absolute epoch-millisecond time, not a duration, and it
            // is stored as is in expires_on.
            val expirationTime = tokenResponse.accessTokenExpirationTime
            val refreshToken = tokenResponse.refreshToken

            if (accessToken != null && refreshToken != null && expirationTime != null) {
                val now = System.currentTimeMillis()

                val oauthResult = OAuthResult(
                    access_token = accessToken,
                    token_type = tokenType,
                    expires_on = expirationTime,
                    refresh_token = refreshToken,
                    saved_on = now
                )

                oauthResult.isExpired()

                val oauthResultAsJsonResult = runCatching {
                    RetrofitSingleton.generateMoshi().adapter(OAuthResult::class.java).toJson(oauthResult)
                }
                if (oauthResultAsJsonResult.isSuccess) {
                    Logger.instance.i("AccessTokenWrapper", "Successfully serialized OAuthResult to JSON")
                }
                oauthResultAsJsonResult.exceptionOrNull()?.let {
                    Logger.instance.e("AccessTokenWrapper", "Failed to serialize OAuthResult to JSON: ", it)
                }
                // If serialization failed, return without writing, leaving the previously stored
                // value and cache in place.
                val oauthResultAsJson = oauthResultAsJsonResult.getOrNull() ?: return@withContext

                securePreferences.putString("access_token", oauthResultAsJson)
                // Must follow putString: clearing first and then re-reading loads the new token,
                // whereas the old cached object would otherwise keep being returned.
                refreshOAuthResult()
                Logger.instance.i("AccessTokenWrapper", "OAuthResult saved to secure preferences")
            } else {
                Logger.instance.e("AccessTokenWrapper", "TokenResponse is missing required fields.")
            }
        }
    }
}
