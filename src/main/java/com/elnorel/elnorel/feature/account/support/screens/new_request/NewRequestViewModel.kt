/*
 * Holds a support request draft and a dialog state in one state flow. Description edits replace
 * the message, Dismiss clears the dialog, and Submit sends the text to the issue reporter and logs
 * a send event. If setPrefix has been called, the tag is put in front of the sent text. Both state
 * writers retry compareAndSet until no concurrent update slipped in between the read and the
 * write.
 */
package com.elnorel.elnorel.feature.account.support.screens.new_request

import account.terms.SupportRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import reporting.IssueReporter
import newrequest.NewRequestState
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class NewRequestViewModel(
    private val helpRepository: IssueReporter,
    private val supportRepository: SupportRepository,
    private val analyticsRepository: AnalyticsRepository,
) : ViewModel(){

    // Optional tag put in front of the message reported to help
    private var prefix: String? = null

    private val state =MutableStateFlow(
        NewRequestState()
    )
    val uiState: StateFlow<NewRequestState> = state

    private fun sendRequest(text: String) {
        viewModelScope.launch {
            reduce(NewRequestAction.CancelNewRequest.INSTANCE)
            // For example, prefix "#review" and text "App crashes" send "#review App crashes".
            // With a null prefix the text is sent unchanged.
            val message = prefix?.let {
                "$it $text"
            } ?: text
            if (helpRepository.submit(message).data != true) {
                reduce(NewRequestAction.SubmitNewRequest.INSTANCE)
            } else {
                supportRepository.saveSupportRequest(text)
                reduce( NewRequestAction.ShowNewRequestError.INSTANCE)
            }
            // The send event is logged once per submit, whichever branch ran.
            analyticsRepository.logEvent(EventId.SUPPORT_NEW_MESSAGE_SEND)
        }
    }

     /**
      * Only dialogState is replaced, so a message edit written concurrently is kept rather than
      * overwritten.
      */
     private fun reduce(action: NewRequestAction?) {
         while (true) {
             val data = state.value
             val newUiState = data.copy(dialogState = action)
             if (state.compareAndSet(data, newUiState)) {
                 break
             }
         }
     }

     fun onEvent(event: NewRequestEvent) {
         when(event) {
             is NewRequestEvent.DescriptionChanged -> {
                 viewModelScope.launch {
                     while (true) {
                         val data = state.value
                         val newUiState =  data.copy(
                             message = event.description,
                         )
                         if (state.compareAndSet(data, newUiState)) {
                             break
                         }
                     }
                 }
             }
             is NewRequestEvent.Submit -> sendRequest(event.message)
             is NewRequestEvent.Dismiss -> reduce(null)
         }
     }

    /**
     * The prefix is read only when sendRequest builds the message, so it must be set before
     * Submit. A later call replaces the earlier tag.
     */
    fun setPrefix(tag: String) {
        this.prefix = tag
    }
}
