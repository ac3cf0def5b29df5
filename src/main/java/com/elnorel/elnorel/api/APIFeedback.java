/*
 * Declares the Retrofit call that uploads user feedback as a multipart POST. The full target URL
 * and the Authorization header are passed per call, with text fields in a map and up to three file
 * parts; Retrofit skips any part passed as null.
 */
package com.elnorel.elnorel.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface APIFeedback {
    @Multipart
    @POST
    Call<Void> sendFeedbackV3(@Header("Authorization") String token,
                              @Url String url,
                              @PartMap Map<String, RequestBody> params,
                              @Part MultipartBody.Part file1,
                              @Part MultipartBody.Part file2,
                              @Part MultipartBody.Part file3);
}
