/*
 * Loads the user's support requests when the view model is created and exposes them as a read-only
 * StateFlow. The state starts with loading set, and each completed fetch replaces the list.
 */
package com.elnorel.elnorel.feature.account.support.screens.request_list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import account.terms.SupportRepository
import requeststate.RequestListState

class RequestListViewModel(private val supportRepository: SupportRepository) : ViewModel() {

    private val mutableState = MutableStateFlow(RequestListState(isLoading = true))

    val state: StateFlow<RequestListState> = mutableState

    init {
        fetchRequests()
    }

    fun fetchRequests() {
        viewModelScope.launch {
            val requests = supportRepository.getUserRequestList()
            // isLoading is never set back to true, so a repeated fetch keeps the old list visible
            // until the new one arrives.
            mutableState.update { it.copy(isLoading = false, requests = requests) }
        }
    }
}
