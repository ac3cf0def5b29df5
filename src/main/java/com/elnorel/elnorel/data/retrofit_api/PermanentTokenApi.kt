/*
 * Retrofit interface that exchanges a request for a permanent token at a caller-given URL, and
 * revokes the token through the logout route.
 */
package com.elnorel.elnorel.data.retrofit_api

import analytics.pairs.UnitHolder
import com.elnorel.elnorel.model.dto.PermanentToken
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Url

interface PermanentTokenApi {
    @POST
    suspend fun getPermanentToken(
        @Url fullUrl: String,
        @Body request: PermanentToken.Request
    ): PermanentToken.Response

    /**
     * The DELETE reply is parsed into UnitHolder, and an HTTP error throws.
     */
    @DELETE("/denizen/v1/logout")
    suspend fun revokePermanentToken(): UnitHolder
}
