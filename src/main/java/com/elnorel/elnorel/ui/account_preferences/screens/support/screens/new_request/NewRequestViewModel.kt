/*
 * Holds the state of a new support request screen and updates it in response to user actions. Text
 * edits are copied into the state. A send first validates the text with the help repository and
 * then sends it through the support repository, moving the send status from Sending to Sent or
 * Failed. Dismiss clears the status.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.new_request

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import help.HelpRepository
import account.terms.SupportRepository
import com.elnorel.elnorel.utils.logEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import newrequest.NewRequestState

class NewRequestViewModel(
    private val helpRepository: HelpRepository,
    private val supportRepository: SupportRepository,
) : ViewModel() {

    /**
     * Only this class writes the state; the screen reads it through the read-only state property.
     */
    private val _state = MutableStateFlow(NewRequestState())
    val state: StateFlow<NewRequestState> = _state

    private fun sendRequest(text: String) {
        viewModelScope.launch {
            setSendStatus(Channel.Sending)

            val result = helpRepository.validateRequest(text)

            // The message is only sent to support when the help check returns true
            result.valid
                .takeIf { it == true }
                ?.let {
                    supportRepository.sendMessage(text)
                    setSendStatus(Channel.Sent)
                } ?: setSendStatus(Channel.Failed)

            // Logged after every completed attempt, whether it was sent or failed.
            logEvent("support_new_message_send")
        }
    }

    private fun setSendStatus(sendStatus: Channel?) {
        _state.update { it.copy(sendStatus = sendStatus) }
    }

    fun onEvent(event: NewRequestAction) {
        when (event) {
            is NewRequestAction.TextChanged ->
                viewModelScope.launch { _state.update { it.copy(text = event.text) } }

            is NewRequestAction.Send -> sendRequest(event.text)
            // A null status means no send result is shown, which resets the screen after Sent or
            // Failed.
            NewRequestAction.Dismiss -> setSendStatus(null)
        }
    }
}
