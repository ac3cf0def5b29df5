/*
 * Builds an HTTP Basic header from the credentials and walks the paged review-app list by
 * following each page's nextUrl. It then fetches the details of every listed app one at a time, in
 * list order. The detail DTOs are mapped to domain ReviewApp objects.
 */
package com.elnorel.elnorel.data.repositories.review_app

import android.util.Base64
import b2.ReviewAppsMapper
import account.terms.ReviewAppsRepository
import com.elnorel.elnorel.api.model.review_app.ReviewAppDto
import com.elnorel.elnorel.api.services.ReviewAppApi
import app.review.ReviewApp

class ReviewAppsRepositoryImpl(
    private val remoteDataSource: ReviewAppApi,
    private val reviewAppsMapper: ReviewAppsMapper
) : ReviewAppsRepository {

    override suspend fun getReviewApps(
        username: String,
        password: String,
    ): List<ReviewApp> {
        // HTTP Basic authorization header
        val raw = "$username:$password"
        // NO_WRAP keeps the encoded value on one header line. For example, "a:b" encodes to
        // "YTpi", giving "Basic YTpi".
        val basic = Base64.encodeToString(raw.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val authHeader = "Basic $basic"

        var reviewApps = fetchAllReviewApps(authHeader)

        // This makes one sequential detail request per listed app, replacing each list DTO with
        // its detail DTO.
        reviewApps = reviewApps
            .map { reviewApp ->
                fetchReviewAppDetails(authHeader, reviewApp.id)
            }

        // Convert DTO to domain model
        return reviewAppsMapper.map(reviewApps)
    }

    private suspend fun fetchAllReviewApps(authHeader: String): List<ReviewAppDto> {
        val allReviewApps = mutableListOf<ReviewAppDto>()
        // Starts from a fixed first page. The loop ends when a response has no pageInfo or no
        // nextUrl.
        var nextUrl: String? = "https://review-apps.example/api/discovery/v1/review_apps/"

        do {
            val url = nextUrl
            // Copying nextUrl into a local val gives a non-null String for the call below.
            if (url == null) {
                break
            }

            val response = remoteDataSource.getReviewApps(url, authHeader)
            allReviewApps.addAll(response.data)
            nextUrl = response.pageInfo?.nextUrl
        } while (nextUrl != null)

        return allReviewApps
    }

    private suspend fun fetchReviewAppDetails(authHeader: String, id: Int): ReviewAppDto {
        val response = remoteDataSource.getReviewAppDetails(authHeader, id)

        // Only the response's data field is kept.
        return response.data
    }
}
