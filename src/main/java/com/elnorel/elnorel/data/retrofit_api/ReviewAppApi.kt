package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.ReviewAppDto
import com.elnorel.elnorel.model.dto.ReviewAppRoot
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * The review-app discovery service: one page of review apps at a full address (the first page's,
 * then each page's next address), and one app's details, under the Basic authorization given.
 */
interface ReviewAppApi {
    @GET
    suspend fun getReviewApps(
        @Url url: String,
        @Header("Authorization") authorization: String
    ): ReviewAppRoot<List<ReviewAppDto>>

    @GET("{review_app_id}/")
    suspend fun getReviewAppDetails(
        @Header("Authorization") authorization: String,
        @Path("review_app_id") reviewAppId: Int
    ): ReviewAppRoot<ReviewAppDto>
}
