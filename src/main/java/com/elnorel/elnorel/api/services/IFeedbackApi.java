/*
 * Retrofit contract that posts feedback as multipart form data to an absolute URL the caller
 * supplies. Free-form fields come from the map, while email, platform and version each travel as a
 * separate part.
 */
package com.elnorel.elnorel.api.services;

import java.util.Map;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface IFeedbackApi {
    /**
     * Returns a Call that the caller executes or enqueues. The response body is discarded as Void,
     * so only status and headers matter.
     */
    @Multipart
    @POST
    Call<Void> sendFeedbackV3(@Url String url,
                              @PartMap Map<String, RequestBody> data,
                              @Part MultipartBody.Part email,
                              @Part MultipartBody.Part platform,
                              @Part MultipartBody.Part version);

    /**
     * Sends the same request as sendFeedbackV3 but suspends instead. The Response still exposes
     * the status code for success checks.
     */
    @Multipart
    @POST
    Object sendFeedbackV4(@Url String url,
                          @PartMap Map<String, RequestBody> data,
                          @Part MultipartBody.Part email,
                          @Part MultipartBody.Part platform,
                          @Part MultipartBody.Part version,
                          Continuation<? super Response<Void>> continuation);
}
