/*
 * Retrofit interface for the current user's profile: fetch it with GET "me", patch it as multipart
 * form fields with or without one image part, patch notification settings under a tenant path, and
 * change the password at an endpoint the caller supplies.
 */
package com.elnorel.elnorel.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface UserAPI {

    @Multipart
    @PATCH("me")
    Call<Void> patch(@PartMap Map<String, RequestBody> params);

    @Multipart
    @PATCH("me")
    Call<Void> patch(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);

    @GET("me")
    Call<User> getInfo();

    @Multipart
    @PATCH("tenants/{tenantId}")
    Call<Void> updateNotificationSettings(@Path("tenantId") String tenantId,
                                          @PartMap Map<String, RequestBody> updatedMap);

    @Multipart
    @PATCH
    Call<Void> changePassword(@Url String url,
                              @PartMap Map<String, RequestBody> map);
}
