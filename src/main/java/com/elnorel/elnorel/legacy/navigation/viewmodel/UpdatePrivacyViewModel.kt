/*
 * Sends a tenant's privacy acceptance through PrivacyUpdateRepository and reports progress as
 * UiState values wrapped in Event. acceptPrivacyUpdates publishes Loading at once, then runs the
 * repository call on the IO dispatcher and posts Success or Error. The nested Factory builds the
 * view model from its repository, dispatchers and logger.
 */
package com.elnorel.elnorel.legacy.navigation.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.legacy.navigation.data.PrivacyUpdateRepository
import com.elnorel.elnorel.utils.Event
import common.CoroutineDispatchers
import common.Logger2
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class UpdatePrivacyViewModel(
    private val repository: PrivacyUpdateRepository,
    private val dispatchers: CoroutineDispatchers,
    private val logger: Logger2
) : ViewModel() {

    private val state = MutableLiveData<Event<UiState>>()

    val stateLiveData: LiveData<Event<UiState>> get() = state

    sealed class UiState {
        object Success : UiState()
        object Loading : UiState()
        class Error(exception: Exception) : UiState()
    }

    fun acceptPrivacyUpdates(tenantId: String) {
        // setValue delivers Loading synchronously before the background work starts, so this must
        // be called on the main thread.
        state.value = Event(UiState.Loading)

        viewModelScope.launch(dispatchers.io()) {
            try {
                repository.acceptPrivacy(tenantId)
                // postValue is used because this code runs on the IO dispatcher, not the main
                // thread.
                state.postValue(Event(UiState.Success))
            } catch (ex: Exception) {
                // Any Exception from the repository call is logged with its message and then
                // becomes an Error event.
                logger.error(TAG, "Click accept error: ${ex.message}")
                state.postValue(Event(UiState.Error(ex)))
            }
        }
    }

    @StabilityInferred(parameters = 0)
    class Factory(
        private val repository: PrivacyUpdateRepository,
        private val dispatchers: CoroutineDispatchers,
        private val logger: Logger2
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns an UpdatePrivacyViewModel whatever modelClass is requested.
            return UpdatePrivacyViewModel(repository, dispatchers, logger) as T
        }
    }

    private companion object {
        private const val TAG = "UpdatePrivacyVM"
    }
}
