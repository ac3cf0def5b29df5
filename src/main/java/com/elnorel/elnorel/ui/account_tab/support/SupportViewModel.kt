/*
 * Loads the support question list once, when the view model is created, and exposes it as UI
 * state, reporting a failed load as a one-off message event. The init coroutine raises the loading
 * flag, asks the repository for questions, then clears the flag on either outcome.
 */
package com.elnorel.elnorel.ui.account_tab.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repositories.support.SupportRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SupportViewModel(
    private val supportRepository: SupportRepository
) : ViewModel() {
    private val mutableState = MutableStateFlow(SupportState())
    val uiState: StateFlow<SupportState> = mutableState

    /**
     * With no replay or buffer, an event emitted while nothing collects is not delivered later.
     */
    private val mutableEvents = MutableSharedFlow<SupportEvent>()
    val events: SharedFlow<SupportEvent> = mutableEvents

    init {
        viewModelScope.launch {
            mutableState.update { state -> state.copy(isLoading = true) }
            val result = supportRepository.getQuestions()
            if (result.isSuccess) {
               // A success carrying null still becomes an empty list, so questions is never null.
               mutableState.update { state -> state.copy(questions = result.getOrNull() ?: listOf()) }
            } else {
                mutableEvents.emit(SupportEvent.ShowMessage(R.string.common_something_wrong))
            }
            // Runs after both branches, so the spinner clears even when the load fails.
            mutableState.update { state -> state.copy(isLoading = false) }
        }
    }

    class Factory(private val supportRepository: SupportRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds a SupportViewModel, so callers must request
            // that class.
            return SupportViewModel(supportRepository) as T
        }
    }
}
