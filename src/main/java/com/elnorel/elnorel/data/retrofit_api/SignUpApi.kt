package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.feature.legacy.auth.signup.data.SignUpData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SignUpApi {
    /** Whether an account exists for the email or phone, relative to the accounts host. */
    @POST("registration/status")
    fun checkLoginStatus(@Body params: Map<String, String>): Call<SignUpData>
}
