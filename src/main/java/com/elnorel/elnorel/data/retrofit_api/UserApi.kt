package com.elnorel.elnorel.data.retrofit_api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.PartMap
import retrofit2.http.Url

/** The signed-in user's account on the public API: its name, a tenant's notification settings, the password. */
interface UserApi {
    @Multipart
    @PATCH("me")
    fun patch(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<Void>

    @Multipart
    @PATCH("tenants/{tenantId}")
    fun updateNotificationSettings(
        @Path("tenantId") tenantId: String,
        @PartMap updatedMap: Map<String, @JvmSuppressWildcards RequestBody>,
    ): Call<Void>

    /** [url] is the account service's full password address. */
    @Multipart
    @PATCH
    fun changePassword(@Url url: String, @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Call<Void>
}
