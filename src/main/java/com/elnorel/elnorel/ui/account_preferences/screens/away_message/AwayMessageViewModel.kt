package com.elnorel.elnorel.ui.account_preferences.screens.away_message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.ui.account_preferences.ActivityIndicatorState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import manager.BmxTenantManager
import app.repository.AccountPreferencesRepository
import awaymessage.AwayMessageState

/**
 * This is a mediator between the UI and domain layers to serve events and reactive state for use
 * cases related to an away message feature.
 *
 * @property bmxTenantManager provides access to the current tenant
 */
class AwayMessageViewModel(
    private val bmxTenantManager: BmxTenantManager,
    private val accountPreferencesRepository: AccountPreferencesRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(AwayMessageState())
    val state: StateFlow<AwayMessageState> = mutableState

    init {
        viewModelScope.launch {
            // The text starts as the tenant name, or empty when there is no current tenant.
            mutableState.update { it.copy(text = loadTenantName() ?: "") }
        }
    }

    /**
     * Loads tenant name
     *
     * @return name of the tenant with the [bmxTenantManager], or null otherwise
     */
    private fun loadTenantName(): String? = bmxTenantManager.currentTenant?.name

    private fun setPopup(popup: ActivityIndicatorState?) {
        mutableState.update { it.copy(popup = popup) }
    }

    private fun saveAwayMessage(message: String) {
        viewModelScope.launch {
            // The popup shows Saving until the repository call returns, then Saved or Failed.
            setPopup(ActivityIndicatorState.Saving)
            val result = accountPreferencesRepository.updateAwayMessage(message)
            // Any failed result shows Failed. Retrying from the popup sends a new SaveMessage.
            if (result.isFailure) {
                setPopup(ActivityIndicatorState.Failed)
            } else {
                setPopup(ActivityIndicatorState.Saved)
            }
            mutableState.update {
                // Recomputed after the save finishes, whatever the result. Save stays enabled
                // unless the text equals the tenant name.
                it.copy(isSaveEnabled = loadTenantName() != mutableState.value.text)
            }
        }
    }

    /**
     * Processes an event to update the state of the away message
     *
     * @param event to be processed
     */
    fun onEvent(event: AwayMessageEvent) {
        when (event) {
            is AwayMessageEvent.TextChanged -> {
                viewModelScope.launch {
                    mutableState.update {
                        it.copy(
                            text = event.text,
                            isSaveEnabled = loadTenantName() != event.text
                        )
                    }
                }
            }

            is AwayMessageEvent.SaveMessage -> {
                saveAwayMessage(event.text)
            }

            is AwayMessageEvent.DismissPopup -> {
                // A null popup hides the popup.
                setPopup(popup = null)
            }
        }
    }
}
