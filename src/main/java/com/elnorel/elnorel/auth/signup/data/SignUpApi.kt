/*
 * Declares the Retrofit endpoints for sign-up: a registration-status lookup, and a password
 * confirmation sent to a caller-supplied URL.
 */
package com.elnorel.elnorel.auth.signup.data

import com.elnorel.elnorel.model.dto.OAuthResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface SignUpApi {

    @POST("registration/status")
    fun checkLoginStatus(@Body params: Map<String, String>): Call<SignUpData>

    @PUT
    fun passwordsConfirm(@Url url: String, @Body params: Map<String, String>): Call<OAuthResult>
}
