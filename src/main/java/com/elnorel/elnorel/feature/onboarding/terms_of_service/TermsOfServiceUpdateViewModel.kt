/*
 * Drives the terms-of-service update screen by turning UI actions into loading-state changes and
 * one-off events. Accepting reads the latest terms version, submits it through the repository on
 * the IO dispatcher and, on success, stores that version and requests navigation. Loading changes
 * are sent as SetIsLoading events, which reducer folds into copies of the state. Navigation and
 * page-open requests go out on effects, and a failed accept goes out on acceptFailures.
 */
package com.elnorel.elnorel.feature.onboarding.terms_of_service

import androidx.lifecycle.viewModelScope
import account.terms.TermsOfServiceRepository
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import logging3.AppLogger
import state.TermsOfServiceState

class TermsOfServiceUpdateViewModel(
    private val repository: TermsOfServiceRepository,
) : BaseViewModel<TermsOfServiceState, TermsOfServiceEvent>(
    initialState = TermsOfServiceState()
) {
    /**
     * With no replay or buffer, emit suspends until every current collector has taken the value,
     * and a value emitted while nothing collects is lost.
     */
    private val effectChannel = MutableSharedFlow<Effect>()
    val effects = effectChannel.asSharedFlow()
    private val acceptFailureChannel = MutableSharedFlow<Unit>()
    val acceptFailures = acceptFailureChannel.asSharedFlow()

    fun handleUiEvent(event: TermsOfServiceAction) {
        when (event) {
            TermsOfServiceAction.AcceptTermsOfService.INSTANCE -> {
                // Loading is set before the coroutine starts, so the flag is on even while the
                // work waits for a thread.
                stateReducer.onEvent(TermsOfServiceEvent.SetIsLoading(true))
                viewModelScope.launch(Dispatchers.IO) {
                    val latestTermsVersion = repository.getLatestTermsVersion()
                    // The same version read above is submitted here and saved below, so the stored
                    // version always matches the one that was accepted.
                    val termsAccepted = repository.fetchTermsOfService(latestTermsVersion)
                    if (termsAccepted) {
                        AppLogger.coreLogger.logInfo(TAG_TERMS, "Terms of service accepted successfully")
                        repository.saveAcceptedVersion(latestTermsVersion)
                        // Both stores are updated before NavigateNext is emitted, so the next
                        // screen can already read the new version.
                        UserRepository.setCachedUserVersion(latestTermsVersion)
                        stateReducer.onEvent(TermsOfServiceEvent.SetIsLoading(false))
                        effectChannel.emit(Effect.NavigateNext)
                    } else {
                        AppLogger.coreLogger.logErrorMessage(TAG_TERMS, "Terms of service accept failed")
                        // Loading is cleared before the emit because emit may suspend until a
                        // collector receives the signal.
                        stateReducer.onEvent(TermsOfServiceEvent.SetIsLoading(false))
                        acceptFailureChannel.emit(Unit)
                    }
                }
            }
            TermsOfServiceAction.ViewPrivacyPolicy.INSTANCE -> {
                // A coroutine is needed only because emit is a suspending call.
                viewModelScope.launch {
                    effectChannel.emit(Effect.OpenUrl("https://company.example/privacy-policy/"))
                }
            }
            TermsOfServiceAction.ViewTermsOfService.INSTANCE -> {
                viewModelScope.launch {
                    effectChannel.emit(Effect.OpenUrl("https://company.example/terms-of-service/"))
                }
            }
            else -> Unit
        }
    }

    /**
     * Every event other than SetIsLoading returns the state unchanged.
     */
    override fun reducer(state: TermsOfServiceState, action: TermsOfServiceEvent): TermsOfServiceState {
        return when (action) {
            is TermsOfServiceEvent.SetIsLoading -> {
                state.copy(isLoading = action.isLoading)
            }
            else -> state
        }
    }

    companion object {
        private const val TAG_TERMS = "TermsOfServiceUpdateViewModel"
    }
}
