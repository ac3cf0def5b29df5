/*
 * Holds the support request list screen state and fills it from the support repository. The state
 * starts as loading, and creating the view model starts a fetch; each fetch then puts in the
 * loaded requests and clears the loading flag.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import requeststate.RequestListState
import support.ISupportRepository

class RequestListViewModel(
    private val supportRepository: ISupportRepository,
) : ViewModel() {

    private val mutableState: MutableStateFlow<RequestListState> =
        MutableStateFlow(RequestListState(isLoading = true))
    val requests: StateFlow<RequestListState> = mutableState

    init {
        fetchRequests()
    }

    fun fetchRequests() {
        viewModelScope.launch {
            val result = supportRepository.loadRequests()
            // Only isLoading and requests change, so other state fields keep their values; a
            // repeat fetch does not set isLoading back to true.
            mutableState.update { currentState ->
                currentState.copy(isLoading = false, requests = result)
            }
        }
    }
}
