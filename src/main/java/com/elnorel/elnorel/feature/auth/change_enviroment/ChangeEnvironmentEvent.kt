/*
 * User actions the change-environment screen sends to its view model: picking an environment,
 * editing the review username and password, choosing a review app, and submitting or cancelling.
 */
package com.elnorel.elnorel.feature.auth.change_enviroment

import app.review.ReviewApp
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

sealed interface ChangeEnvironmentEvent {

    data class OnEnvironmentChanged(val environment: AccountType) : ChangeEnvironmentEvent
    data class OnReviewUserNameChanged(val username: String) : ChangeEnvironmentEvent
    data class OnReviewPasswordChanged(val password: String) : ChangeEnvironmentEvent
    data class SelectReviewApp(val reviewApp: ReviewApp) : ChangeEnvironmentEvent
    object OnSubmitReview : ChangeEnvironmentEvent
    object OnCancelReview : ChangeEnvironmentEvent
}
