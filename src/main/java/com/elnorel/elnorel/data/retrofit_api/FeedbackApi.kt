/*
 * Retrofit interface that posts multipart feedback to a given URL, made of text fields from
 * partMap plus up to three log file parts.
 */
package com.elnorel.elnorel.data.retrofit_api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url

interface FeedbackApi {
    @Multipart
    @POST
    suspend fun sendFeedbackV4(
        @Url url: String,
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part logFile1: MultipartBody.Part?,
        @Part logFile2: MultipartBody.Part?,
        @Part logFile3: MultipartBody.Part?,
    ): Response<Void>
}
