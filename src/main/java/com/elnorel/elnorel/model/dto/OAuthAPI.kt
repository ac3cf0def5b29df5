/*
 * Retrofit POST to a URL given on each call, sending the refresh body and returning a Call that
 * yields an OAuthResult.
 */
package com.elnorel.elnorel.model.dto

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface OAuthAPI {
    @POST
    fun refresh(
        @Url url: String,
        @Body body: OAuthRefreshBody
    ): Call<OAuthResult>
}
