/*
 * Retrofit interface that sends string maps as request bodies: a PUT to a caller-supplied URL for
 * an OAuthResult, and a POST to a fixed relative path.
 */
package com.elnorel.elnorel.legacy.auth.signup.data;

import com.elnorel.elnorel.model.dto.OAuthResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface SignUpApi {

    @PUT
    Call<OAuthResult> passwordsConfirm(@Url String passwordsConfirmUrl, @Body Map<String, String> parameters);

    @POST("registration/status")
    Call<SignUpData> checkLoginStatus(@Body Map<String, String> parameters);
}
