/*
 * Fetches the user's region from the account API and falls back to NORTH_AMERICA's value whenever
 * the lookup cannot produce one. environment selects the account API base URL, so it must be set
 * before getRegions is called. getRegions runs a blocking Retrofit execute, so the calling thread
 * waits for the network round trip. resetApiClient only forwards to ApiClientProvider.reset.
 */
package com.elnorel.elnorel.feature.legacy.auth.signin.data

import android.content.Context
import app.logging2.ApiContextProvider
import com.elnorel.elnorel.auth.signin.data.SignInApi
import com.elnorel.elnorel.feature.auth.core.data.AccessTokenWrapper
import com.elnorel.elnorel.feature.auth.core.data.RegionType
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.network.rest.ApiClientProvider
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.network.rest.UrlProvider

class SignInRemoteRepository(
    private val context: Context,
    private val logger: ApiContextProvider,
    private val apiClientProvider: ApiClientProvider,
    private val urlProvider: UrlProvider
) {
    companion object {
        private const val TAG = "SignInRemote"
    }

    /**
     * Defaults to PROD and is read on each getRegions call, so a change applies to the next
     * request.
     */
    var environment: AccountType = AccountType.PROD

    fun getRegions(): String {
        logger.debug(TAG, "Getting user region")

        // With no access token no request is made; the return inside run exits getRegions itself.
        val accessToken = AccessTokenWrapper.getAccessToken()
            ?: run {
                logger.error(TAG, "Access token is null. Defaulting region to NORTH_AMERICA")
                return RegionType.NORTH_AMERICA.value
            }
        val accountApi = urlProvider.getAccountApi(context, environment)
        val url = "$accountApi/api/mobile/regions/"
        // The same url serves as the Retrofit base and as the request target, with the token sent
        // as a Bearer value.
        val retrofit = RetrofitSingleton.getRetrofitWithDeprecatedAuthHeader(url, "Bearer $accessToken")

        return try {
            val response = retrofit.create(SignInApi::class.java)
                .getRegions(url)
                .execute()
            val body = response.body()
            logger.debug(TAG, "Regions response code: ${response.code()}, body: $body")
            if (response.isSuccessful && body != null) {
                val regions = body.regions
                // Only the first region is used, e.g. a body listing "eu" then "na" yields "eu".
                if (!regions.isNullOrEmpty()) {
                    regions[0]
                } else {
                    logger.error(TAG, "Empty or unsuccessful response. Defaulting region to NORTH_AMERICA")
                    RegionType.NORTH_AMERICA.value
                }
            } else {
                logger.error(TAG, "Empty or unsuccessful response. Defaulting region to NORTH_AMERICA")
                RegionType.NORTH_AMERICA.value
            }

        } catch (e: Exception) {
            logger.error(TAG, "Failed to get regions. Defaulting to NORTH_AMERICA", e)
            RegionType.NORTH_AMERICA.value
        }
    }

    fun resetApiClient() {
        apiClientProvider.reset()
    }
}
