/*
 * Drives a fob programming screen that either programs a fob onto Lorneno locks or blocks one. The
 * screen's state is mirrored from the navigation view model's shared flow and held in this class's
 * reducer state. Each UI event goes through handleUiEvent and, before any lock work, through a
 * Bluetooth check that may park the request in pendingAction until Bluetooth is turned on. The
 * tenant's locks (ralvaTia) and accessCode must be loaded first, because they supply the siteId,
 * the email, and the choice between PM and tenant programming. A programming run lives in
 * programJob, reports progress through handleEncodingState, and on local success reassigns the tag
 * on the server before emitting ShowSuccess or ShowError as an effect.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.InstallerRepository
import com.elnorel.elnorel.integration.LornenoFobEncodingState
import com.elnorel.elnorel.integration.LornenoProvider
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.DeviceBrand
import com.elnorel.elnorel.model.domain.LornenoAccessCode
import com.elnorel.elnorel.model.domain.isValid
import com.elnorel.elnorel.model.domain.LornenoLock
import com.elnorel.elnorel.model.domain.LornenoSmartLockDetails
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.lorneno.ProgramFobViewState
import logging3.AppLogger
import app.support.BluetoothPermissionManager
import java.util.concurrent.CancellationException

class LornenoFobProgramViewModel(
    private val lornenoProvider: LornenoProvider,
    private val installerRepository: InstallerRepository,
    private val bluetoothPermissionManager: BluetoothPermissionManager,
    internal val navigationViewModel: LornenoFobNavigationViewModel,
) : BaseViewModel<ProgramFobViewState, FobAction2>(
    initialState = ProgramFobViewState(),
) {
    companion object

    /**
     * Has no buffer, so emit suspends until subscribers take the event, which is why every emit
     * runs inside a launched coroutine. With no subscriber the event is dropped.
     */
    private val mutableEvents = MutableSharedFlow<LornenoFobNavigationEvent>()
    val events: SharedFlow<LornenoFobNavigationEvent> = mutableEvents.asSharedFlow()
    /**
     * Ten extra buffer slots let the non-suspending tryEmit calls in checkPermissionsAndExecute
     * succeed while collectors lag. With the default suspend overflow, tryEmit returns false and
     * the effect is lost once ten are unread.
     */
    private val mutableEffects = MutableSharedFlow<FobEffect>(extraBufferCapacity = 10)
    val effects: SharedFlow<FobEffect> = mutableEffects.asSharedFlow()

    /**
     * Holds at most one running program or block run. Starting a new run cancels the old one, and
     * each run clears this only if it still points to itself.
     */
    private var programJob: Job? = null
    private val stateCollector = StateCollector(this)
    /**
     * findSiteIdFromLocks reads only the first entry, so the order of this list decides which
     * siteId a run uses.
     */
    internal var ralvaTia: List<BmxSmartLock> = emptyList()
    /**
     * Supplies the email for every run and decides PM versus tenant programming. The reducer never
     * reads this field; each validating action carries a copy of it.
     */
    internal var accessCode: LornenoAccessCode? = null

    // Store pending action to execute after Bluetooth is enabled
    private enum class PendingAction {
        NAVIGATE_TO_CHOOSE_LOCK,
        PROGRAM_FOB,
        PROGRAM_BLOCK_FOB,
    }

    /**
     * Parked while permission or enabling Bluetooth is pending, and consumed by
     * OnBluetoothEnabled. It is dropped when permission is denied or Bluetooth is unsupported.
     */
    private var pendingAction: PendingAction? = null

    init {
        // Listen to shared state flow from navigation view model
        viewModelScope.launch {
            // Runs for the view model's lifetime. The identifier is dispatched before
            // stateCollector sees the navigation state, so the program button is revalidated with
            // the accessCode held at that moment.
            navigationViewModel.state.collect { navState ->
                // Prefilling the fob text field if previously entered.
                navState.fob?.let { fob ->
                    state.dispatch(
                        FobAction2.UpdateFobIdentifier(fob.identifier, accessCode),
                    )
                }
                // A new tenant, fob or mode initializes the screen and loads the tenant's data; then the
                // chosen lock and the locks to program follow the flow's.
                stateCollector.emit(navState)
            }
        }
    }

    fun handleUiEvent(event: FobEvent) {
        when (event) {
            is FobEvent.OnDismiss -> {
                viewModelScope.launch {
                    mutableEvents.emit(LornenoFobNavigationEvent.Dismiss)
                }
            }

            is FobEvent.OnChooseProgrammingLock -> {
                checkPermissionsAndNavigateToChooseLock()
            }

            is FobEvent.OnSelectLocksForProgram -> {
                viewModelScope.launch {
                    mutableEvents.emit(LornenoFobNavigationEvent.NavigateToSelectLocks)
                }
            }

            is FobEvent.OnProgram -> {
                requestProgramFob()
            }

            is FobEvent.OnProgramBlockInstruction -> {
                requestBlockFob()
            }

            is FobEvent.OnRetry -> {
                // Retry based on current mode
                if (state.value.mode == ProgramFobMode.BLOCK) {
                    requestBlockFob()
                } else {
                    requestProgramFob()
                }
            }

            is FobEvent.OnFobIdentifierChanged -> {
                // Update UI state
                val currentFob = state.value.fob?.copy(identifier = event.identifier)

                state.dispatch(FobAction2.UpdateFobIdentifier(event.identifier, accessCode))

                // Sync to shared state via navigation view model
                currentFob?.let {
                    // Pushes the edited fob back into the shared flow state so other screens of
                    // the flow see the same identifier.
                    navigationViewModel.handleEvent(FobAction.SetFob(it))
                }
            }

            is FobEvent.OnSuccessAcknowledged -> {
                viewModelScope.launch {
                    mutableEvents.emit(LornenoFobNavigationEvent.Dismiss)
                }
            }

            is FobEvent.OnBluetoothEnabled -> {
                // Bluetooth was enabled, update state and retry pending action
                dispatchBluetoothState()

                // Execute pending action if any
                pendingAction?.let { action ->
                    when (action) {
                        PendingAction.NAVIGATE_TO_CHOOSE_LOCK -> {
                            // Navigate to choose lock sheet (Bluetooth is now ready)
                            viewModelScope.launch {
                                // The sheet needs a fob; without one the pending navigation is
                                // silently dropped.
                                val fob = state.value.fob ?: return@launch
                                mutableEvents.emit(LornenoFobNavigationEvent.ShowChooseLockSheet(fob))
                            }
                        }

                        PendingAction.PROGRAM_FOB -> {
                            val currentState = state.value
                            // Uses the current selection. programFob returns without any feedback
                            // when the lock, the fob, or the access code email is missing.
                            programFob(currentState.selectedLock, currentState.fob)
                        }

                        PendingAction.PROGRAM_BLOCK_FOB -> {
                            programBlockFob()
                        }
                    }
                    // Cleared as soon as the action is started, whatever its outcome. A repeated
                    // OnBluetoothEnabled then only refreshes the Bluetooth state.
                    pendingAction = null // Clear pending action after execution
                }
            }
        }
    }

    override fun reducer(
        state: ProgramFobViewState,
        action: FobAction2,
    ): ProgramFobViewState {
        // Pure transitions. Every action that changes a field the button depends on goes through
        // validateProgramButton, so isProgramButtonEnabled never lags behind those fields.
        return when (action) {
            is FobAction2.Initialize -> {
                // Initialize drops any previously chosen locks and disables the button until
                // startLoadTenantProgramData refreshes it. Its finally block turns the loading flag
                // off.
                state.copy(
                    fob = action.fob,
                    tenant = action.tenant,
                    selectedLock = action.selectedLock,
                    locksToProgramDeviceIds = emptySet(),
                    isProgramButtonEnabled = false,
                    mode = action.mode,
                    isProgramDataLoading = true,
                )
            }

            is FobAction2.SetProgramDataLoading ->
                state.copy(isProgramDataLoading = action.loading)

            is FobAction2.UpdateFobIdentifier -> {
                // When fob is null the copy stays null, and in NEW or EDIT mode the button stays
                // disabled.
                val newState = state.copy(
                    fob = state.fob?.copy(identifier = action.identifier),
                )
                validateProgramButton(
                    newState = newState,
                    accessCode = action.accessCode,
                )
            }

            is FobAction2.SetSelectedLock -> {
                val newState = state.copy(selectedLock = action.selectedLock)
                validateProgramButton(
                    newState = newState,
                    accessCode = action.accessCode,
                )
            }

            is FobAction2.SetLocksToProgram -> {
                val newState = state.copy(locksToProgramDeviceIds = action.deviceIds)
                validateProgramButton(
                    newState = newState,
                    accessCode = action.accessCode,
                )
            }

            is FobAction2.RefreshProgramButton -> {
                // Changes no field. It only re-evaluates the button, for use after the access code
                // arrives.
                validateProgramButton(state, action.accessCode)
            }

            is FobAction2.UpdateEncodingState -> {
                state.copy(encodingState = action.state)
            }

            is FobAction2.SetBluetoothReady -> state.copy(isBluetoothReady = action.isReady)
        }
    }

    /**
     * Example: mode NEW, identifier "A1", a selected lock, locksToProgramDeviceIds {"d1"}, and an
     * access code that is not valid but has one userAccess entry gives true. In BLOCK mode the
     * identifier and the locks to program are not checked at all.
     */
    private fun validateProgramButton(
        newState: ProgramFobViewState,
        accessCode: LornenoAccessCode?,
    ): ProgramFobViewState {
        val isEnabled =
            when (newState.mode) {
                ProgramFobMode.BLOCK -> {
                    // For block mode, only need selectedLock and accessCode
                    newState.selectedLock != null && accessCode != null
                }

                ProgramFobMode.NEW, ProgramFobMode.EDIT -> {
                    // For new/edit mode, require all fields
                    // Also require a valid access code or user access
                    val hasValidAccessCode =
                        accessCode != null && (accessCode.isValid() || accessCode.userAccess.isNotEmpty())
                    !newState.fob?.identifier.isNullOrBlank() &&
                        newState.selectedLock != null &&
                        newState.locksToProgramDeviceIds.isNotEmpty() &&
                        hasValidAccessCode
                }
            }

        return newState.copy(isProgramButtonEnabled = isEnabled)
    }

    private fun checkPermissionsAndNavigateToChooseLock() {
        // The launched emit runs only once Bluetooth is ready, either now or later through the
        // parked NAVIGATE_TO_CHOOSE_LOCK action.
        checkPermissionsAndExecute(PendingAction.NAVIGATE_TO_CHOOSE_LOCK) {
            // Navigate to choose lock sheet
            viewModelScope.launch {
                val fob = state.value.fob ?: return@launch
                mutableEvents.emit(
                    LornenoFobNavigationEvent.ShowChooseLockSheet(
                        fob = fob,
                    ),
                )
            }
        }
    }

    private fun requestProgramFob() {
        checkPermissionsAndExecute(PendingAction.PROGRAM_FOB) {
            programFob(state.value.selectedLock, state.value.fob)
        }
    }

    private fun requestBlockFob() {
        checkPermissionsAndExecute(PendingAction.PROGRAM_BLOCK_FOB) {
            programBlockFob()
        }
    }

    internal fun dispatchBluetoothState() {
        // Stores checkReadiness, which is a separate call from the isReady check used to gate
        // actions.
        state.dispatch(FobAction2.SetBluetoothReady(bluetoothPermissionManager.checkReadiness()))
    }

    /**
     * Check if Bluetooth is ready and execute action, or request if needed
     */
    private fun checkPermissionsAndExecute(
        action: PendingAction,
        onReady: () -> Unit,
    ) {
        // Ready runs the action at once. Otherwise, missing permissions lead to a permission
        // request; with permissions present, Bluetooth is unsupported or switched off.
        if (bluetoothPermissionManager.isReady()) {
            onReady()
        } else if (!bluetoothPermissionManager.hasPermissions()) {
            // Parked before the request, so a later enable can resume the action if the callback
            // asks for that.
            pendingAction = action
            bluetoothPermissionManager.requestPermissions { granted ->
                viewModelScope.launch {
                    if (!granted) {
                        pendingAction = null
                    } else if (bluetoothPermissionManager.isReady()) {
                        pendingAction = null
                        onReady()
                    } else if (bluetoothPermissionManager.isSupported()) {
                        mutableEffects.emit(FobEffect.RequestEnableBluetooth.INSTANCE)
                    } else {
                        pendingAction = null
                        mutableEffects.emit(FobEffect.ShowBluetoothNotSupported.INSTANCE)
                    }
                    // Runs after every outcome, so the ready flag matches what the callback found.
                    dispatchBluetoothState()
                }
            }
        } else {
            if (!bluetoothPermissionManager.isSupported()) {
                // tryEmit is used because this branch is not in a coroutine. Nothing is parked,
                // since the action can never run.
                mutableEffects.tryEmit(FobEffect.ShowBluetoothNotSupported.INSTANCE)
            } else {
                pendingAction = action
                mutableEffects.tryEmit(FobEffect.RequestEnableBluetooth.INSTANCE)
            }
            dispatchBluetoothState()
        }
    }

    /**
     * Only Lorneno details with a non-empty deviceId are kept; other locks are dropped.
     */
    internal fun extractSmartLockIdsFor(locks: List<BmxSmartLock>): List<String> =
        locks.mapNotNull { smartLock ->
            when (val details = smartLock.details) {
                is LornenoSmartLockDetails -> details.deviceId?.takeIf(String::isNotEmpty)
                else -> null
            }
        }

    /**
     * Only the first loaded lock is consulted. If it is not a Lorneno lock, the result is null
     * even when later locks have a siteId.
     */
    private fun findSiteIdFromLocks(): String? =
        ralvaTia
            .firstOrNull()
            ?.let { smartLock ->
                when (val details = smartLock.details) {
                    is LornenoSmartLockDetails -> details.siteId
                    else -> null
                }
            }

    internal suspend fun loadTenantRalvaTia(tenantId: String) = installerRepository.getRalvaTiaByTenantId(tenantId)

    internal suspend fun loadTenantAccessCode(tenantId: String) = installerRepository.fetchLornenoAccessCodes(tenantId)

    /**
     * Load the tenant's smart locks (offered to the flow as the locks to program) and access
     * code, then refresh the program button.
     */
    internal fun startLoadTenantProgramData(tenantId: String) {
        // Initialize has already set isProgramDataLoading to true. The finally block resets it
        // even when loading fails or the coroutine is cancelled.
        viewModelScope.launch {
            try {
                // Both are loaded at once and each outcome is kept on its own (TenantProgramDataLoader).
                coroutineScope {
                    loadTenantProgramData(this@LornenoFobProgramViewModel, tenantId)
                }
                state.dispatch(FobAction2.RefreshProgramButton(accessCode))
            } finally {
                state.dispatch(FobAction2.SetProgramDataLoading(false))
            }
        }
    }

    /**
     * Validation happens before any cancellation, so a rejected request leaves a run already in
     * progress untouched.
     */
    private fun programBlockFob() {
        val lock = state.value.selectedLock
        val fob = state.value.fob
        val userEmail = accessCode?.email

        if (lock == null || fob == null || userEmail == null) {
            // Errors are reported from a launched coroutine because handleProgrammingError
            // suspends to emit its effect.
            viewModelScope.launch {
                handleProgrammingError("Cannot block fob: missing lock, fob, or email")
            }
            return
        }

        if (fob.identifier.isBlank()) {
            viewModelScope.launch {
                handleProgrammingError("Cannot block fob: fob identifier is blank")
            }
            return
        }

        // The previous run is cancelled before PROCESSING is shown, so its cancellation handler
        // cannot clear the new run's state afterward.
        programJob?.cancel()
        state.dispatch(FobAction2.UpdateEncodingState(LornenoFobEncodingState.PROCESSING))

        programJob =
            viewModelScope.launch {
                // Extract siteId from loaded locks
                val siteId = findSiteIdFromLocks()

                if (siteId.isNullOrEmpty()) {
                    handleProgrammingError("Cannot block fob: missing siteId")
                    return@launch
                }

                try {
                    // Each state the provider reports goes to handleEncodingState, which also
                    // drives the server sync after SUCCESS.
                    lornenoProvider.programBlockFob(
                        lockId = lock.deviceId,
                        siteId = siteId,
                        email = userEmail,
                        blockedFobId = fob.identifier,
                    ) { encodingState ->
                        handleEncodingState(encodingState)
                    }
                } catch (ce: CancellationException) {
                    AppLogger.coreLogger.logDebug("LornenoFobProgramViewModel", "Block fob cancelled")
                    state.dispatch(FobAction2.UpdateEncodingState(null))
                    throw ce
                } catch (e: Exception) {
                    AppLogger.coreLogger.logErrorMessage(
                        "LornenoFobProgramViewModel",
                        "Error blocking fob: ${e.message}",
                        e,
                    )

                    handleProgrammingError("Error blocking fob: ${e.message}")
                } finally {
                    // An identity check: a newer run may already have replaced programJob, and
                    // that reference must survive this run's cleanup.
                    if (programJob === coroutineContext[Job]) programJob = null
                }
            }
    }

    /**
     * Handle encoding state from provider.
     */
    private fun handleEncodingState(encodingState: LornenoFobEncodingState) {
        // Each state is handled in its own viewModelScope coroutine outside programJob, so
        // cancelling programJob does not stop handling or a sync that is already underway.
        viewModelScope.launch {
            when (encodingState) {
                LornenoFobEncodingState.PROCESSING -> {
                    state.dispatch(FobAction2.UpdateEncodingState(LornenoFobEncodingState.PROCESSING))
                }

                // The encoding state is not cleared here. syncFobToServer keeps it at PROCESSING
                // until the server call finishes.
                LornenoFobEncodingState.SUCCESS -> {
                    AppLogger.coreLogger.logInfo(
                        "LornenoFobProgramViewModel",
                        "Local encoding success, syncing to server",
                    )
                    // Local success -> Sync to server
                    syncFobToServer()
                }

                LornenoFobEncodingState.ERROR -> {
                    handleProgrammingError("Error encoding fob")
                }

                // These three states clear the progress state and drop the programJob reference
                // without cancelling the job.
                LornenoFobEncodingState.START_PAIRING,
                LornenoFobEncodingState.STOP_PAIRING,
                LornenoFobEncodingState.TAP_LOCK,
                -> {
                    state.dispatch(FobAction2.UpdateEncodingState(null))
                    programJob = null
                }
            }
        }
    }

    /**
     * Sync fob to server via backend.
     */
    private fun syncFobToServer() {
        val fob = state.value.fob
        val tenant = state.value.tenant

        // Local encoding already succeeded at this point, but the user still sees an error because
        // nothing can be sent.
        if (fob == null || tenant == null || fob.identifier.isBlank()) {
            AppLogger.coreLogger.logErrorMessage(
                "LornenoFobProgramViewModel",
                "Cannot sync fob to server: missing fob, tenant, or identifier",
            )
            viewModelScope.launch {
                state.dispatch(FobAction2.UpdateEncodingState(null))
                mutableEffects.emit(FobEffect.ShowError.INSTANCE)
            }
            return
        }

        viewModelScope.launch {
            state.dispatch(FobAction2.UpdateEncodingState(LornenoFobEncodingState.PROCESSING))

            // A fob with no brand is reported under the Lorneno brand value. Both outcomes clear
            // PROCESSING before emitting the final effect.
            installerRepository.reassignVendorRfidTag(
                tenant.id,
                fob.identifier,
                fob.brand?.value ?: DeviceBrand.LORNENO.value,
            ).fold(
                onSuccess = {
                    AppLogger.coreLogger.logInfo(
                        "LornenoFobProgramViewModel",
                        "Successfully synced fob ${fob.identifier} to server for tenant ${tenant.id}",
                    )

                    state.dispatch(FobAction2.UpdateEncodingState(null))
                    mutableEffects.emit(FobEffect.ShowSuccess.INSTANCE)
                },
                onFailure = { e ->
                    AppLogger.coreLogger.logErrorMessage(
                        "LornenoFobProgramViewModel",
                        "Error syncing fob to server: ${e.message}",
                        e,
                    )
                    state.dispatch(FobAction2.UpdateEncodingState(null))
                    mutableEffects.emit(FobEffect.ShowError.INSTANCE)
                },
            )
        }
    }

    /**
     * Handle programming error.
     */
    private suspend fun handleProgrammingError(message: String) {
        // Called from inside and outside runs. It clears the progress state, emits ShowError
        // (suspending only while the effect buffer is full), and then drops programJob whether or
        // not a run is still active.
        AppLogger.coreLogger.logErrorMessage(
            "LornenoFobProgramViewModel",
            message,
        )
        state.dispatch(FobAction2.UpdateEncodingState(null))
        mutableEffects.emit(FobEffect.ShowError.INSTANCE)
        programJob = null
    }

    /**
     * Program fob for PM (Property Manager) access code.
     */
    private suspend fun programFobForPm(
        lock: LornenoLock,
        fob: BmxFob,
        userEmail: String,
        lockIds: List<String>,
        siteId: String,
    ) {
        val tenant = state.value.tenant
        AppLogger.coreLogger.logInfo(
            "LornenoFobProgramViewModel",
            "Programming fob for PM ${tenant?.name} with lock IDs: $lockIds",
        )

        try {
            // PM programming sends lock device ids directly. The fob identifier doubles as the
            // badge name.
            lornenoProvider.programLornenoFobForPm(
                lockId = lock.deviceId,
                siteId = siteId,
                lockIds = lockIds,
                fobId = fob.identifier,
                badgeName = fob.identifier,
                email = userEmail,
            ) { encodingState ->
                handleEncodingState(encodingState)
            }
        } catch (ce: CancellationException) {
            AppLogger.coreLogger.logDebug("LornenoFobProgramViewModel", "Fob programming cancelled")
            state.dispatch(FobAction2.UpdateEncodingState(null))
            throw ce
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage(
                "LornenoFobProgramViewModel",
                "Error programming fob: ${e.message}",
                e,
            )
            handleProgrammingError("Error programming fob: ${e.message}")
        } finally {
            // currentCoroutineContext is needed because this suspend function has no
            // CoroutineScope receiver. The check skips the reset when a newer run has taken over.
            if (programJob === currentCoroutineContext()[Job]) programJob = null
        }
    }

    /**
     * Program fob for tenant access.
     */
    private suspend fun programFobForTenant(
        lock: LornenoLock,
        fob: BmxFob,
        userEmail: String,
        lockIds: List<String>,
        siteId: String,
    ) {
        // Match lockIds to accessIds from userAccess
        val lockIdsSet = lockIds.toSet()
        // Example: lockIds [d1, d2] with userAccess entries (d1, a1), (d2, ""), and (d3, a3) gives
        // [a1]. Entries with a null or unselected deviceId, or a null or empty accessId, are
        // dropped.
        val accessIds =
            accessCode
                ?.userAccess
                ?.filter { it.deviceId != null && it.deviceId in lockIdsSet }
                ?.mapNotNull { it.accessId }
                ?.filter(String::isNotEmpty)
                ?: emptyList()

        // No matching access id means no tenant grant exists on the selected locks, so the run
        // ends with an error and no provider call.
        if (accessIds.isEmpty()) {
            handleProgrammingError("Cannot program fob for tenant: no matching accessIds found")
            return
        }

        val tenant = state.value.tenant
        AppLogger.coreLogger.logInfo(
            "LornenoFobProgramViewModel",
            "Programming fob for tenant ${tenant?.name} with accessIds: $accessIds",
        )

        try {
            // Unlike the PM path, this call sends access ids rather than lock ids.
            lornenoProvider.programLornenoFobForTenant(
                lockId = lock.deviceId,
                siteId = siteId,
                accessIds = accessIds,
                fobId = fob.identifier,
                badgeName = fob.identifier,
                email = userEmail,
            ) { encodingState ->
                handleEncodingState(encodingState)
            }
        } catch (ce: CancellationException) {
            AppLogger.coreLogger.logDebug("LornenoFobProgramViewModel", "Fob programming cancelled")
            state.dispatch(FobAction2.UpdateEncodingState(null))
            throw ce
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage(
                "LornenoFobProgramViewModel",
                "Error programming fob: ${e.message}",
                e,
            )
            handleProgrammingError("Error programming fob: ${e.message}")
        } finally {
            if (programJob === currentCoroutineContext()[Job]) programJob = null
        }
    }

    /**
     * The lock and fob are passed by the caller, but the email always comes from the current
     * accessCode.
     */
    private fun programFob(
        lock: LornenoLock?,
        fob: BmxFob?,
    ) {
        val userEmail = accessCode?.email

        if (lock == null || fob == null || userEmail == null) {
            return
        }

        // Cancel any existing program job
        programJob?.cancel()

        // Start processing
        state.dispatch(FobAction2.UpdateEncodingState(LornenoFobEncodingState.PROCESSING))

        programJob =
            viewModelScope.launch {
                // Snapshotted when the coroutine starts, so selections made afterward do not
                // affect this run.
                val lockIds = state.value.locksToProgramDeviceIds.toList()
                val siteId = findSiteIdFromLocks()

                if (lockIds.isEmpty() || siteId.isNullOrEmpty()) {
                    handleProgrammingError("Cannot program fob: missing lock IDs or siteId. lockIds=$lockIds, siteId=$siteId")
                    return@launch
                }

                val code = accessCode
                // Example: a code whose isValid is true takes the PM path with device ids. A code
                // that is not valid, even with userAccess entries, takes the tenant path, which
                // needs matching access ids.
                if (code != null && code.isValid()) {
                    programFobForPm(lock, fob, userEmail, lockIds, siteId)
                } else {
                    programFobForTenant(lock, fob, userEmail, lockIds, siteId)
                }
            }
    }

    /**
     * Non-Lorneno locks and locks with an empty deviceId are dropped, and a missing siteId becomes
     * an empty string.
     */
    internal fun convertRalvaTia(locks: List<BmxSmartLock>): List<LornenoLock> =
        locks.mapNotNull { smartLock ->
            when (val details = smartLock.details) {
                is LornenoSmartLockDetails -> {
                    val deviceId = details.deviceId?.takeIf(String::isNotEmpty) ?: return@mapNotNull null

                    LornenoLock(
                        deviceId = deviceId,
                        name = smartLock.name,
                        siteId = details.siteId ?: "",
                    )
                }

                else -> null
            }
        }

    /**
     * viewModelScope is cancelled with the view model; the explicit cancel also clears the
     * reference.
     */
    override fun onCleared() {
        super.onCleared()
        programJob?.cancel()
        programJob = null
    }
}
