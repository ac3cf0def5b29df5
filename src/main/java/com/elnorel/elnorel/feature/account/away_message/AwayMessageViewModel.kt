/*
 * Keeps an editable away message for the account screen, starting from the tenant's stored
 * message. TextChanged edits the message and enables saving when it differs from the stored one.
 * SaveClicked sends the message through the request service while the dialog state moves from
 * DismissAccount to RefreshAccount or ConfirmAccount. CancelClicked clears the dialog.
 */
package com.elnorel.elnorel.feature.account.away_message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.TenantStore
import account.terms.RequestService
import awaymessage.AwayMessageState
import com.elnorel.elnorel.feature.account.AccountAction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AwayMessageViewModel(
    private val bmxTenantManager: TenantStore,
    private val accountPreferencesRepository: RequestService
) : ViewModel() {
    private val mutableState = MutableStateFlow(AwayMessageState())
    val state: StateFlow<AwayMessageState> = mutableState

    init {
        viewModelScope.launch {
            mutableState.update { currentState ->
                currentState.copy(message = readTenantMessage().orEmpty())
            }
        }
    }

    /**
     * This is null when there is no tenant or no message. init turns that into an empty string,
     * but the canSave comparisons use the null as it is, so any typed text, even empty, enables
     * saving.
     */
    private fun readTenantMessage() = bmxTenantManager.tenant?.awayMessage

    private fun saveAwayMessage(message: String) {
        viewModelScope.launch {
            // DismissAccount (saving) covers the in-flight request and is always replaced by
            // RefreshAccount (failed, try again) on failure or ConfirmAccount (saved) on success.
            setSaveStatus(AccountAction.DismissAccount.INSTANCE)
            val result = accountPreferencesRepository.updateAwayMessage(message)
            if (result.isFailure) {
                setSaveStatus(AccountAction.RefreshAccount.INSTANCE)
            } else {
                setSaveStatus(AccountAction.ConfirmAccount.INSTANCE)
            }
            // canSave is recomputed against the tenant's message after the request, whether it
            // failed or succeeded. It stays true unless the tenant message now equals the current
            // text.
            mutableState.update { currentState ->
                currentState.copy(canSave = readTenantMessage() != mutableState.value.message)
            }
        }
    }

    private fun setSaveStatus(dialogState: AccountAction?) {
        mutableState.update { currentState ->
            currentState.copy(dialogState = dialogState)
        }
    }

    fun onEvent(event: AwayMessageAction) {
        when (event) {
            is AwayMessageAction.TextChanged -> viewModelScope.launch {
                mutableState.update { currentState ->
                    currentState.copy(
                        message = event.text,
                        canSave = readTenantMessage() != event.text
                    )
                }
            }

            is AwayMessageAction.SaveClicked -> saveAwayMessage(event.message)
            is AwayMessageAction.CancelClicked -> setSaveStatus(dialogState = null)
        }
    }
}
