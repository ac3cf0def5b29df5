/*
 * Loads the support FAQ questions once, when the view model is created, and exposes them through a
 * state flow with a loading flag set around the fetch. A failed fetch leaves the question list as
 * it was and sends a one-shot error event over a channel instead. Expanding a question in the UI
 * only logs an analytics event and does not change the state.
 */
package com.elnorel.elnorel.feature.account.support.screens.faq

import account.terms.SupportRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.events.toFirebaseBundle
import app.faq.FaqState
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.account.support.screens.faq.FaqUiEvent.ShowError
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch

class FaqViewModel(
    private val supportRepository: SupportRepository,
    private val analyticsRepository: AnalyticsRepository,
) : ViewModel() {

    private val state : MutableStateFlow<FaqState> = MutableStateFlow(
        FaqState(isLoading = true)
    )
    val uiState : StateFlow<FaqState> = state

    /**
     * The default rendezvous channel makes send suspend until the UI collects the event, so the
     * loading flag stays true until the error is received.
     */
    private val eventChannel = Channel<ShowError>()
    val events = eventChannel.receiveAsFlow()
    
    init {
        initFaqQuestions()
    }

    private fun initFaqQuestions() {
        viewModelScope.launch {
            state.updateAndGet {
                it.copy(isLoading = true)
            }
            supportRepository.getSupportQuestions().onSuccess { questions ->
                state.updateAndGet {
                    it.copy(
                        supportQuestions = questions ?: emptyList(),
                    )
                }
            }.onFailure {
                eventChannel.send(
                    ShowError(
                        R.string.something_went_wrong,
                    )
                )
            }
            // This runs after both the success and failure branches, so loading always ends once
            // the fetch and any error delivery finish.
            state.updateAndGet {
                it.copy(isLoading = false)
            }
        }
    }

    fun onEvent(event: FaqEvent) {
        when (event) {
            is FaqEvent.QuestionExpanded -> {
                // Logging runs in its own coroutine, so onEvent returns without waiting for
                // analytics.
                viewModelScope.launch {
                    analyticsRepository.logEvent(
                        EventId.FAQ_QUESTION_EXPANDED,
                            mapOf(
                                ParamId.FAQ_QUESTION to event.question.title
                            ).toFirebaseBundle()
                    )
                }
            }
        }
    }
}
