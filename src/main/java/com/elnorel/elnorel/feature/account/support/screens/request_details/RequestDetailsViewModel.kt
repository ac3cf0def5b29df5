/*
 * Loads the current user once on creation and publishes that user's email through a read-only
 * string flow, which starts empty until the load succeeds.
 */
package com.elnorel.elnorel.feature.account.support.screens.request_details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import account.terms.RequestService

class RequestDetailsViewModel(
    accountPreferencesRepository: RequestService
) : ViewModel() {

    private val userNameState = MutableStateFlow("")
    val userNameFlow: StateFlow<String> = userNameState

    init {
        // The load is cancelled if the view model is cleared before it finishes.
        viewModelScope.launch {
            accountPreferencesRepository.loadCurrentUserFromDataStore().let { result ->
                // Only a successful lookup replaces the initial empty value
                if (result.isSuccess) {
                    val user = result.getOrNull()
                    // A successful result with a null user or null email still yields an empty
                    // string.
                    userNameState.update { user?.email.orEmpty() }
                }
            }
        }
    }
}
