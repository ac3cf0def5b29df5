/*
 * Connects a LiveData use case to this view model's liveData and logs tutorial begin and complete
 * events to analytics. liveData is typed Any, so what it carries depends on what the use case
 * posts.
 */
package app.tutorial

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.notification.usecase.LiveDataUseCase
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId

internal class TutorialViewModel(
    private val useCase: LiveDataUseCase,
    private val analyticsRepository: AnalyticsRepository,
) : ViewModel() {
    val liveData = MutableLiveData<Any>()

    fun start() {
        // publish is called before execute so the use case already holds liveData when it runs.
        useCase.publish(LiveDataUseCase.LiveDataParams(liveData))
        useCase.execute()
    }

    fun logTutorialBegin() {
        analyticsRepository.logEventToPlatforms(EventId.TUTORIAL_BEGIN)
    }

    fun logTutorialComplete() {
        analyticsRepository.logEventToPlatforms(EventId.TUTORIAL_COMPLETE)
    }
}
