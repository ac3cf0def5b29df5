/*
 * Retrofit interface whose two calls each take their full request URL as an argument instead of a
 * fixed path.
 */
package com.elnorel.elnorel.legacy.auth.signin.data;

import com.elnorel.elnorel.model.dto.OAuthResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface SignInApi {
    @POST
    Call<OAuthResult> authenticate(@Url String url, @Body OAuthBody body);

    @GET
    Call<Regions> getRegions(@Url String url);
}
