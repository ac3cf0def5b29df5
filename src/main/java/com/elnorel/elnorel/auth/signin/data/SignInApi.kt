/*
 * Retrofit endpoints for sign-in, each taking a full URL that callers build from the account API
 * domain.
 */
package com.elnorel.elnorel.auth.signin.data

import com.elnorel.elnorel.model.dto.OAuthResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface SignInApi {
    @POST
    fun authenticate(@Url url: String, @Body body: OAuthBody): Call<OAuthResult>
    @GET
    fun getRegions(@Url url: String):Call<Regions>

}
