/*
 * Handles the four answers of the rate-app prompt; each logs an analytics event and an info line
 * under one tag, and the never-ask and completed paths first run a preference action.
 */
package app.rating.viewmodel

import androidx.lifecycle.ViewModel
import app.support.Logger2
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import quarovio.PreferenceFetchAction
import quarovio.PreferenceResetAction

class AnalyticsViewModelState(
    private val completedRateAppUseCase: PreferenceResetAction,
    private val forbidShowRateAppUseCase: PreferenceFetchAction,
    private val analyticsRepository: AnalyticsRepository
) : ViewModel() {
    private val tag = "RateAppViewModel"

    fun onDislikeClicked() {
        analyticsRepository.logEvent(EventId.REVIEW_NEGATIVE)
        Logger2.info(tag, "don't like")
    }

    fun onNeverAskAgainClicked() {
        // Passes an empty anonymous FetchParams subclass, and the action runs before the event is
        // logged.
        forbidShowRateAppUseCase.execute(object : PreferenceFetchAction.FetchParams() {})
        analyticsRepository.logEvent(EventId.REVIEW_NO_ASK)
        Logger2.info(tag, "don't show again")
    }

    fun onRateViewCompleted() {
        // Passes an empty anonymous ResetParams subclass, and the action runs before the event is
        // logged.
        completedRateAppUseCase.execute(object : PreferenceResetAction.ResetParams() {})
        analyticsRepository.logEvent(EventId.REVIEW_POSITIVE_RATE_APP)
        Logger2.info(tag, "rate view completed")
    }

    fun onLikeClicked() {
        analyticsRepository.logEvent(EventId.REVIEW_POSITIVE)
        Logger2.info(tag, "yes i love it")
    }
}
