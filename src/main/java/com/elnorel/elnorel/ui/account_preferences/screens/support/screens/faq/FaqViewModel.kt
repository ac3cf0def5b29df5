/*
 * Loads FAQ questions into a state flow as soon as the view model is created, and reports a failed
 * load as a one-off event over a channel. The screen reads state for rendering and eventFlow for
 * errors, and passes user actions to onEvent, which only logs an analytics event.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.faq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elnorel.elnorel.R
import com.google.firebase.analytics.FirebaseAnalytics

import app.faq.FaqState

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import account.terms.SupportRepository

class FaqViewModel(
    private val supportRepository: SupportRepository,
    private val firebaseAnalytics: FirebaseAnalytics
) : ViewModel() {
    private val _state = MutableStateFlow(FaqState(isLoading = true))
    val state: StateFlow<FaqState> = _state

    /**
     * This channel has no buffer, so send suspends until something collecting eventFlow takes the
     * event, and each event reaches only one collector.
     */
    private val eventsChannel = Channel<FaqUiEvent>()
    val eventFlow = eventsChannel.receiveAsFlow()

    init {
        initFaqQuestions()
    }

    private fun initFaqQuestions() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            // A null success result becomes an empty list, and on failure the earlier questions
            // stay as they were.
            supportRepository.getFaqQuestions().onSuccess { questions ->
                _state.update { it.copy(questions = questions ?: emptyList()) }
            }.onFailure {
                eventsChannel.send(FaqUiEvent.ShowError(R.string.something_went_wrong))
            }
            // This runs after either branch, but after a failure only once the error event has
            // been received, because send waits for a collector.
            _state.update { it.copy(isLoading = false) }
        }
    }

    fun onEvent(event: FaqEvent) {
        when (event) {
            is FaqEvent.OpenLink -> {
                viewModelScope.launch {
                    val link = event.link
                    // Blank URLs are skipped; any other link is logged as an FAQ web link open.
                    if (link.url.isNotBlank()) {
                        firebaseAnalytics.logEvent("faq_open_weblink", null)
                    }
                }
            }
        }
    }
}
