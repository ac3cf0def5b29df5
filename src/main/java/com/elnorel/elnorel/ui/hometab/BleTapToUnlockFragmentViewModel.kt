/*
 * Mirrors the provider's state flow into a ViewState that the UI observes, and runs credential
 * registration. The init collector maps each provider state and also clears credentialRequested,
 * so a provider emission is what allows a new credential request. requestCredentialAndRegister
 * checks the smart-lock flag, the registration and the in-flight flag, then creates credentials
 * through the repository; on success, requestCredentials fetches them and passes them to the
 * provider.
 */
package com.elnorel.elnorel.ui.hometab

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.data.repository.SollaviaRepository
import com.elnorel.elnorel.data.repositories.sollavia.SollaviaRepositoryImpl
import com.elnorel.elnorel.sollavia.SollaviaProvider
import com.elnorel.elnorel.sollavia.SollaviaState
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BleTapToUnlockFragmentViewModel(
    private val sollaviaRepository: SollaviaRepository,
    private val sollaviaProvider: SollaviaProvider,
) : ViewModel() {

    /**
     * Idle is the fallback for any provider state other than Ready or Failed, and Timeout is set
     * only by activateAllKeys.
     */
    sealed class ViewState {
        object Idle : ViewState()
        object Active : ViewState()
        data class Error(val errorMessage: String) : ViewState()
        object Timeout : ViewState()
    }

    companion object {
        private const val tag = "BleTapToUnlockFragmentViewModel"
    }

    private var hasSmartLock = false
    /**
     * Guards against overlapping credential creation; it is set in requestCredentialAndRegister
     * and cleared here only by the provider-state collector, not when creation fails.
     */
    var credentialRequested = false

    private val _viewState: MutableStateFlow<ViewState> = MutableStateFlow(ViewState.Idle)
    val viewState: StateFlow<ViewState> get() = _viewState

    init {
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope, so every provider state change
            // overwrites the current view state, including an Error set by a failed credential
            // creation.
            sollaviaProvider.state.collect { state ->
                _viewState.value = when (state) {
                    is SollaviaState.Ready -> ViewState.Active
                    is SollaviaState.Failed -> ViewState.Error(state.message)
                    else -> ViewState.Idle
                }

                credentialRequested = false
            }
        }
    }

    fun activateAllKeys() {
        Logger2.g(tag, "Start activateAllKeysUseCase")
        // The timeout below is scheduled unconditionally and never cancelled, so 10000 ms later it
        // overwrites whatever state the provider has set by then.
        sollaviaProvider.activateAllKeys()
        // After 10 seconds emit Timeout once, then go back to Idle
        Handler(Looper.getMainLooper()).postDelayed({
            // State goes back to Idle on the next main-loop pass, so Timeout is a brief signal rather
            // than a lasting state.
            _viewState.value = ViewState.Timeout
            Handler(Looper.getMainLooper()).post {
                _viewState.value = ViewState.Idle
            }
        }, 10000L)
    }

    fun deactivateAllKeys() {
        sollaviaProvider.deactivateAllKeys2()
    }

    fun setHasSmartLock(hasSmartLock: Boolean) {
        this.hasSmartLock = hasSmartLock
        _viewState.value = ViewState.Idle
        sollaviaProvider.reset()
    }

    private fun requestCredentials() {
        viewModelScope.launch {

            try {
                Logger2.g(tag, "Get MobileSollaviaCredentialQuery")
                // The repository call runs on the IO dispatcher; a null credential is skipped and
                // any exception is only logged, so neither case changes viewState.
                val credential = withContext(Dispatchers.IO) {
                    sollaviaRepository.getCredentials()
                }

                credential?.let {
                    Logger2.g(tag, "MobileSollaviaCredentialQuery status: ${it.status}")
                    sollaviaProvider.initRegister(it)
                }
            } catch (e: Exception) {
                Logger2.d(tag, "Error requesting credentials: ${e.message}", e)
            }
        }
    }

    fun requestCredentialAndRegister() {
        viewModelScope.launch {
            Logger2.g(tag, "Start RequestMobileCredentialMutation $credentialRequested")
            if (!hasSmartLock) {
                Logger2.g(tag, "User does not have a Sollavia SmartLock")
                return@launch
            }

            // An already registered provider only needs synchronize, so no credential is created
            // and credentialRequested is left as it is.
            if (sollaviaProvider.isRegistered2()) {
                Logger2.g(tag, "Already registered, just synchronize")
                sollaviaProvider.synchronize()
                return@launch
            }

            // Prevent another credential request while one is already in progress
            if (credentialRequested) {
                Logger2.g(tag, "Do not request new credential as it was requested already")
                return@launch
            }
            // This is set before collecting, so a second call made while the creation flow is
            // still running returns at the check above.
            credentialRequested = true


            // Each emitted Result is handled on its own: a failure becomes an Error view state,
            // and a success starts requestCredentials in a new coroutine without waiting for it.
            sollaviaRepository.createMobileCredentials().collect { result ->
                val isCreated = result.isSuccess
                val isError = result.isFailure

                Logger2.g(tag, "RequestMobileCredentialMutation isCreated: ${result.isSuccess} isError: ${result.isFailure}")
                when {
                    isError -> {
                        val errorMessage = result.exceptionOrNull()?.message ?: "Create Mobile Credentials Error"
                        Logger2.d(tag, errorMessage)
                        _viewState.value = ViewState.Error(errorMessage)
                    }
                    isCreated -> {
                        requestCredentials()
                    }
                }
            }
        }
    }

    /**
     * create builds this view model for every modelClass, because the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(
        private val sollaviaRepository: SollaviaRepositoryImpl,
        private val sollaviaProvider: SollaviaProvider,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BleTapToUnlockFragmentViewModel(sollaviaRepository, sollaviaProvider) as T
        }
    }
}
