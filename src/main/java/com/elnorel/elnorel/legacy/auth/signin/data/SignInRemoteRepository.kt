/*
 * Makes blocking HTTP calls for sign-in: exchanging email and password for an OAuth result,
 * looking up the user's region, fetching a SIP token and fetching user info. Each call builds a
 * Retrofit client from the URL provider for the current environment, so callers set environment
 * first. authenticate and getUserInfo throw IOException on a bad response, while getRegions falls
 * back to a fixed region and getSipAccessToken returns null.
 */
package com.elnorel.elnorel.legacy.auth.signin.data

import android.content.Context

import com.elnorel.elnorel.api.ApiClientProvider
import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.api.SipRegistrationAPI
import com.elnorel.elnorel.network.rest.UrlProvider
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.UserAPI
import com.elnorel.elnorel.legacy.preferences.AccountType

import logging.Logger2

import java.io.IOException

import retrofit2.Response

class SignInRemoteRepository constructor(
    private val context: Context,
    private val logger: Logger2,
    private val apiClientProvider: ApiClientProvider,
    private val urlProvider: UrlProvider) {

    private val TAG = "SignInRemote"
    /**
     * Every call reads this to choose its URLs; it stays PROD unless a caller sets it.
     */
    var environment: AccountType = AccountType.PROD

    fun authenticate(email: String, password: String): OAuthResult {
        logger.debug(TAG, "oAuth started")

        val apiUrl = urlProvider.getAPI(context, environment)

        val retrofit = apiClientProvider.create(
            context, apiUrl)

        val authApi = retrofit.create(SignInApi::class.java)
        val oAuthBody = OAuthBody(email, password, environment)

        // The client's base URL comes from getAPI, but the request goes to this full account API
        // URL, passed with the call.
        val authUrl = (urlProvider.getAccountApi(context, environment) + "/oauth/token/")
        // execute runs the request synchronously on the calling thread.
        val response = authApi.authenticate(authUrl, oAuthBody).execute() as Response<OAuthResult>

        logger.debug(TAG, "oAuth response code:", response.code())

        // The body is already checked for null, so the elvis branch below only satisfies the
        // non-null return type.
        if (response.isSuccessful && response.body() != null)
            return response.body()
                ?: throw IOException("Successful Response body is null")
        else {
            // The error body is read once into a string, so the log line and the exception message
            // can both use it.
            val errorBody = response.errorBody()?.string()
            logger.error(TAG, "oAuth: bad response:", response.body(), ", error body: ", errorBody)
            throw IOException("Wrong HTTP response, code: ${response.code()}, error: $errorBody")
        }
    }

    fun getRegions(): String {
        logger.debug(TAG, "User regions")

        val apiUrl = urlProvider.getAPI(context, environment)
        val retrofit = apiClientProvider.create(context, apiUrl)
        val successfulResponse = retrofit.create(SignInApi::class.java).getRegions(
            (urlProvider.getAccountApi(context, environment) + "/api/mobile/regions/")).execute()

        val body = successfulResponse.body()
        logger.debug(TAG, "User regions response code:", successfulResponse.code(), ", body: ", body)
        val regions = body?.regions

        // Only the first region is used. A failed response, a missing body or an empty list is
        // logged and gives the fixed fallback instead of throwing.
        return if (successfulResponse.isSuccessful && !regions.isNullOrEmpty())
            regions[0]
        else {
            logger.error(TAG, "Could not get user region")
            "na"
        }
    }

    fun getSipAccessToken(): String? {
        logger.debug(TAG, "get Sip Token")

        val tokenUrl = (urlProvider.getAccountApi(context, environment) + "/api/v1/account/tokens/")
        // Unlike the other calls, the token URL itself serves as the client's base URL.
        val successfulResponse = apiClientProvider.create(context, tokenUrl)
            .create(SipRegistrationAPI::class.java)
            .getToken(tokenUrl).execute()

        logger.debug(TAG, "get Sip Token response code:", successfulResponse.code())
        // A success without tokens or without a sip value also yields null.
        return if (successfulResponse.isSuccessful)
            successfulResponse.body()?.tokens?.sip
        else
            null
    }

    @Throws(IOException::class)
    fun getUserInfo(): User {
        logger.debug(TAG, "User info")

        val apiUrl = urlProvider.getAPI(context, environment)
        val retrofit = apiClientProvider.createJsonApi(context, apiUrl)
        val successfulResponse = retrofit.create(UserAPI::class.java).info.execute()
        logger.debug(TAG, "User info response code:", successfulResponse.code())

        // A failed response and a null body both become IOException, so callers handle a single
        // exception type.
        if (!successfulResponse.isSuccessful)
            throw IOException("Cannot get user info, bad response")

        return successfulResponse.body()
            ?: throw IOException("Cannot get user info, user is null")
    }

    fun resetApiClient() {
        apiClientProvider.reset()
    }
}
