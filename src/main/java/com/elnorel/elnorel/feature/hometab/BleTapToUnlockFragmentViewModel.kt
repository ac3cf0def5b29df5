package com.elnorel.elnorel.feature.hometab

import analytics.events.ErrorUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.Logger2
import app.support.ResourceStrings
import app.support.VibrationHelper
import com.elnorel.elnorel.data.repository.SollaviaRepository
import com.elnorel.elnorel.integration.SollaviaDeviceEvent
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.integration.SollaviaSyncResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BleTapToUnlockFragmentViewModel(
  private val sollaviaProvider: SollaviaProvider,
  private val sollaviaRepository: SollaviaRepository,
  private val hapticsProvider: VibrationHelper,
  private val resourceProvider: ResourceStrings,
) : ViewModel() {

  sealed class State {
    object Loading : State()
    object Registered : State()
    object Success : State()
    data class Error(val errorMessage: String) : State()
    object Hidden : State()
  }

  private val mutableState = MutableStateFlow<State>(State.Loading)
  val state: StateFlow<State> = mutableState

  private val mutableLoading = MutableStateFlow(false)
  val loading = mutableLoading.asStateFlow()

  var credentialRequested = false
  private var hasSmartLock = false
  private var observeEventsJob: Job? = null
  private var timeoutJob: Job? = null

  companion object {
    private const val LOGGER_TAG = "BleTapToUnlockFragmentViewModel"
    private const val ENABLE_FLOW_TIMEOUT_MS = 60_000L
  }

  init {
    // Mirror Sollavia sync results into the UI state.
    viewModelScope.launch {
      // Every state applied here also cancels the enable timeout.
      sollaviaProvider
        .observeSyncResult()
        .collect { state ->
          when (state) {
            is SollaviaSyncResult.Idle -> {
              applyState(State.Success)
            }
            is SollaviaSyncResult.RegisteredNoKeys -> {
              // Device is registered but keys aren't synced yet
              applyState(State.Registered)
            }
            is SollaviaSyncResult.SpecificError -> {
              applyState(State.Error(state.message))
            }
            else -> {
              // Any other sync result shows the loading state
              mutableState.value = State.Loading
            }
          }
        }
    }
  }

  private fun cancelEnableFlowTimeout() {
    timeoutJob?.cancel()
    timeoutJob = null
  }

  private fun applyState(newState: State) {
    cancelEnableFlowTimeout()
    mutableState.value = newState
    // Any settled state ends the current attempt, so a later requestCredentialAndRegister may ask
    // for a credential again.
    credentialRequested = false
  }

  /**
   * Reset state flow to the initial state.
   * This is used when the device is disconnected.
   */
  private fun resetStateFlow() {
    // StateFlow ignores a value equal to the current one, so passing through Hidden makes
    // collectors see a change even when the state was already Loading. A slow collector may still
    // only see the final Loading.
    mutableState.value = State.Hidden
    mutableState.value = State.Loading
  }

  /**
   * Handles timeout of the enable flow.
   * Cancels credential creation job, clears stale sync state and shows error.
   */
  private fun onEnableTimeoutElapsed() {
    // Only handle timeout if still in Loading state
    if (mutableState.value !is State.Loading) {
      // A result that arrived through applyState has already replaced Loading and cancelled the
      // timer, so the timer has nothing left to override.
      return
    }

    // 60_000 ms / 1000 gives "60s".
    Logger2.info(LOGGER_TAG, "Enable flow timed out after ${ENABLE_FLOW_TIMEOUT_MS / 1000}s")

    // 1. Cancel the credential creation job
    sollaviaRepository.cancelJob()

    // 2. Clear stale sync state
    sollaviaProvider.clearSyncState()

    // 3. Show error in UI
    applyState(
      State.Error(
        resourceProvider.getString(
          com.elnorel.elnorel.R.string.smart_lock_enable_sollavia_tap_to_unlock_keys_timeout,
        ),
      ),
    )
  }

  /**
   * Requests credentials from sollavia repository and submits them to sollavia provider.
   */
  private fun requestCredentialsAsync() {
    viewModelScope.launch {
      try {
        Logger2.info(LOGGER_TAG, "Get MobileSollaviaCredentialQuery")
        val response = withContext(Dispatchers.IO) {
          sollaviaRepository.getCredentials()
        }
        // A null response leaves the state as it is, and the running timeout reports the failure
        // after 60 s.
        if (response != null) {
          Logger2.info(LOGGER_TAG, "MobileSollaviaCredentialQuery status: ${response.status}")
          sollaviaProvider.submitCredential(response)
        }
      } catch (e: CancellationException) {
        // Rethrow cancellation so the broad catch below does not report a cancelled coroutine as
        // an error.
        throw e
      } catch (e: Exception) {
        Logger2.error(LOGGER_TAG, "Error requesting credentials: ${e.message}", e)
        ErrorUtils.reportError(e, LOGGER_TAG)
        // Used when the exception has no message.
        applyState(State.Error(e.message ?: "Failed to retrieve credentials"))
      }
    }
  }

  private fun startEnableFlowTimeoutAsync() {
    // Restarting replaces any earlier timer, so at most one countdown runs.
    cancelEnableFlowTimeout()
    timeoutJob = viewModelScope.launch {
      delay(ENABLE_FLOW_TIMEOUT_MS)
      onEnableTimeoutElapsed()
    }
  }

  fun stopObservingDeviceEvents() {
    observeEventsJob?.cancel()
    observeEventsJob = null
    // Once collection stops, no disconnect event can clear the indicator, so it is cleared here.
    mutableLoading.value = false
  }

  fun activateAllKeys() {
    Logger2.info(LOGGER_TAG, "Start activateAllKeysUseCase")
    mutableLoading.value = false
    sollaviaProvider.activateAllKeys()
  }

  fun refreshDevices() {
    sollaviaProvider.refreshDevices()
  }

  /**
   * Resets the enable flow to the loading state and initializes the Sollavia provider.
   */
  fun startEnableFlow(hasSmartLock: Boolean) {
    this.hasSmartLock = hasSmartLock
    cancelEnableFlowTimeout()
    credentialRequested = false
    // Set directly rather than through applyState, because the timer was already cancelled above
    // and credentialRequested was already reset.
    mutableState.value = State.Loading
    sollaviaProvider.initialize()
  }

  /**
   * Start the Enable flow with the Sollavia BLE Tap to Unlock.
   * The flow will call the RequestMobileCredentialMutation to create a credential.
   */
  fun requestCredentialAndRegister() {
    viewModelScope.launch {
      Logger2.info(LOGGER_TAG, "Start RequestMobileCredentialMutation $credentialRequested")

      // hasSmartLock is only set by startEnableFlow, so calling this first does nothing.
      if (!this@BleTapToUnlockFragmentViewModel.hasSmartLock) {
        Logger2.info(LOGGER_TAG, "User does not have a Sollavia SmartLock")
        return@launch
      }
      Logger2.info(LOGGER_TAG, "Is Registered:${sollaviaProvider.isRegistered()}")
      // Already registered
      if (sollaviaProvider.isRegistered()) {
        // A registered device skips credential creation but is still covered by the timeout.
        Logger2.info(LOGGER_TAG, "Already registered, just synchronize")
        startEnableFlowTimeoutAsync()
        sollaviaProvider.synchronize()
        return@launch
      }

      // Already requested
      if (credentialRequested) {
        Logger2.info(
          LOGGER_TAG,
          "Do not request new credential as it was requested already",
        )
        return@launch
      }

      // Set before collecting, so repeat calls during creation return early instead of creating a
      // second credential.
      credentialRequested = true
      startEnableFlowTimeoutAsync()
      sollaviaRepository.createMobileCredentials().collect { result ->
        val isCreated = result.isSuccess
        val isError = result.isFailure
        Logger2.info(
          LOGGER_TAG,
          "RequestMobileCredentialMutation isCreated: $isCreated isError: $isError",
        )
        if (isError) {
          // A failed Result carries its exception. The fallback text covers an exception with no
          // message.
          result.exceptionOrNull()?.apply {
            val errorMessage = message ?: "Create Mobile Credentials Error"
            Logger2.error(LOGGER_TAG, errorMessage)
            applyState(State.Error(errorMessage))
          }
        } else if (isCreated) {
          requestCredentialsAsync()
        }
      }
    }
  }

  /**
   * Start observing Sollavia device events (connected/disconnected).
   * Shows loading indicator when a device is connected, hides it when the device disconnects.
   */
  fun startObservingDeviceEvents() {
    // Cancel any existing observation
    observeEventsJob?.cancel()

    // Cancelling the previous job above keeps a single collector, so each event is handled once.
    observeEventsJob = viewModelScope.launch {
      sollaviaProvider
        .deviceEvents()
        .collect { event ->
          when (event) {
            SollaviaDeviceEvent.DEVICE_CONNECTED -> {
              hapticsProvider.heavyClick()
              mutableLoading.value = true
            }
            SollaviaDeviceEvent.DEVICE_DISCONNECTED -> {
              mutableLoading.value = false
              hapticsProvider.heavyClick()
              // Two clicks 100 ms apart mark a disconnect, while a connect gives a single click.
              delay(100)
              hapticsProvider.heavyClick()
              Logger2.info(LOGGER_TAG, "Device disconnected - hiding tap-to-unlock loading")
              resetStateFlow()
            }
          }
        }
    }
  }
}
