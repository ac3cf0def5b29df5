package account.terms

import app.review.ReviewApp

/** Implemented by ReviewAppsRepositoryImpl; the members are those that it implements. */
interface ReviewAppsRepository {
    suspend fun getReviewApps(username: String, password: String): List<ReviewApp>
}
