/*
 * Loads review apps from a remote API with HTTP Basic credentials, following paged list responses,
 * then fetches each app's details and hands the details list to the mapper. One header string is
 * built per call and reused for every request.
 */
package com.elnorel.elnorel.data.repository

import android.util.Base64
import app.doors.release.ReviewAppMapper
import account.terms.ReviewAppsRepository
import com.elnorel.elnorel.data.retrofit_api.ReviewAppApi
import com.elnorel.elnorel.model.dto.ReviewAppDto

internal class ReviewAppsRepositoryImpl(
    private val remoteDataSource: ReviewAppApi,
    private val reviewAppsMapper: ReviewAppMapper
): ReviewAppsRepository {


    /**
     * Detail requests run one after another in list order, so N apps cost N extra calls after all
     * pages load.
     */
    override suspend fun getReviewApps(username: String, password: String) =
        base64Authentication(username, password).let { authentication ->
            fetchAllReviewApps(authentication)
                .map { fetchReviewAppDetails(authentication, it.id) }
                .let(reviewAppsMapper::toReviewApps)
        }

    private suspend fun fetchAllReviewApps(authentication: String) =
        remoteDataSource.getReviewApps(
            url = "https://review-apps.example/api/discovery/v1/review_apps/",
            authorization = authentication
        ).let { root ->
            mutableListOf<ReviewAppDto>().also { reviewApps ->
                reviewApps.addAll(root.data)
                var nextUrl = root.pageInfo?.nextUrl
                // Keep following pages until none is left
                while (nextUrl != null) {
                    val nextRoot = remoteDataSource.getReviewApps(
                        url = nextUrl,
                        authorization = authentication
                    )
                    reviewApps.addAll(nextRoot.data)
                    // A page whose pageInfo or nextUrl is null ends the loop.
                    nextUrl = nextRoot.pageInfo?.nextUrl
                }
            }
        }

    private suspend fun fetchReviewAppDetails(authentication: String, id: Int) =
        remoteDataSource.getReviewAppDetails(
            authorization = authentication,
            reviewAppId = id
        ).data

    /**
     * NO_WRAP keeps the encoded "username:password" on one line, as a header value needs.
     */
    private fun base64Authentication(username: String, password: String) =
        Base64.encodeToString(("$username:$password").toByteArray(), Base64.NO_WRAP)
            .let { "Basic $it" }
}
