/*
 * Drives a smart lock details screen: it shows the lock's sync, battery and connectivity info and
 * runs two offline sync flows through the provider, one pushing PINs to the lock and one pulling
 * audit logs from it. All screen state lives in one view state that changes only through actions
 * sent to stateReducer, and reducer at the end of the class computes each new state. The
 * provider's device, file and progress event streams are collected from init, and each handler
 * reads offlineSyncStep to decide what to do. The PIN flow goes PREPARING_PINS, then SYNC_PINS,
 * then completes on device disconnect. The logs flow goes PREPARING_LOGS, then SYNC_LOGS, then
 * completes on disconnect or on full upload progress; any failure moves the step to ERROR.
 */
package com.elnorel.elnorel.feature.sollavia_lock_details

import analytics.events.StringUtils
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.AccessPointRepository
import com.elnorel.elnorel.data.repository.SollaviaRepository
import com.elnorel.elnorel.integration.SollaviaDeviceEvent
import com.elnorel.elnorel.integration.SollaviaFileEvent
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.model.domain.BmxSmartLock
import java.time.Instant
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging3.AppLogger
import smartlock.RecentLockTracker
import smartlock.SmartLockBus
import app.support.VibrationHelper

private const val TAG = "SollaviaLockDetailsViewModel"

@Suppress("LongParameterList")
class SollaviaLockDetailsViewModel(
    private val smartLock: BmxSmartLock,
    private val sollaviaLockProvider: SollaviaProvider,
    private val sollaviaRepo: SollaviaRepository,
    private val accessPointRepo: AccessPointRepository,
    private val hapticsProvider: VibrationHelper
) : BaseViewModel<SollaviaLockDetailsViewState, SollaviaLockDetailsAction>(SollaviaLockDetailsViewState()) {

    companion object {
        /**
         * Pause between the ten log sync attempts in startLogsFlow; with nine pauses the delays
         * add up to 18 seconds plus the time each synchronize call takes.
         */
        private val LOGS_RETRY_DELAY = 2.seconds
    }

    /**
     * Holds the PIN polling coroutine so handleBackendFileDeployedForPins can stop it once the
     * file is deployed; it is set back to null there and otherwise only cancelled in onCleared.
     */
    private var pinsPollingJob: Job? = null
    /**
     * Holds the audit log retry coroutine; only onCleared cancels it, because the loop ends by
     * itself on success or after ten attempts.
     */
    private var logsPollingJob: Job? = null
    /**
     * Prevents running the logs completion twice, since both a device disconnect and a finished
     * upload can trigger it; it is set before the completion coroutine starts and cleared in its
     * finally block.
     */
    private var logsSyncInProgress = false

    init {
        // Seeds the screen from the lock passed in so it can render at once; checkLockSyncStatus
        // may later replace these values with a fresh copy from the backend.
        stateReducer.onEvent(
            SollaviaLockDetailsAction.SetLockInfo(
                lockName = smartLock.name,
                inSyncAt = smartLock.inSyncAt,
                outOfSyncAt = smartLock.outOfSyncAt,
                logsSyncDate = smartLock.accessLogSyncedAt,
                batteryCharge = smartLock.batteryLevel,
                inSync = smartLock.inSync,
                wifiEnabled = smartLock.wifiEnabled
            )
        )

        viewModelScope.launch {
            // Runs for the whole life of viewModelScope, so connection changes are handled in
            // every sync step.
            sollaviaLockProvider.deviceEvents().collect { event ->
                AppLogger.coreLogger.logInfo(TAG, "Received device event: $event")
                when (event) {
                    SollaviaDeviceEvent.DEVICE_CONNECTED -> {
                        hapticsProvider.heavyClick()
                        stateReducer.onEvent(
                            SollaviaLockDetailsAction.SetDeviceConnectionState(
                                isConnected = true
                            )
                        )
                    }

                    SollaviaDeviceEvent.DEVICE_DISCONNECTED -> {
                        stateReducer.onEvent(
                            SollaviaLockDetailsAction.SetDeviceConnectionState(
                                isConnected = false
                            )
                        )
                        // The step is read after the connection update is sent; a disconnect
                        // counts as the end of a transfer only in SYNC_PINS or SYNC_LOGS.
                        when (stateReducer.value.offlineSyncStep) {
                            SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_PINS -> {
                                // completeSyncAfterTransfer suspends, so it runs in its own
                                // coroutine and the collector stays free to receive the next
                                // device event.
                                viewModelScope.launch {
                                    completeSyncAfterTransfer(
                                        step = SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_PINS,
                                        trigger = "device disconnect"
                                    )
                                }
                            }

                            SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_LOGS -> {
                                // Goes through the in-progress guard because reaching the full
                                // upload count can start the same logs completion.
                                triggerLogsSyncCompletionIfNeeded("device disconnect")
                            }

                            // In these steps no transfer is running, so a disconnect only updates
                            // the connection state.
                            SollaviaLockDetailsViewState.OfflineSyncStep.IDLE,
                            SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_PINS,
                            SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_LOGS,
                            SollaviaLockDetailsViewState.OfflineSyncStep.ERROR -> {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }

        viewModelScope.launch {
            sollaviaLockProvider.fileEvents().collect { event ->
                AppLogger.coreLogger.logInfo(TAG, "Received file event: $event")
                when (event) {
                    SollaviaFileEvent.BACKEND_FILE_DEPLOYED -> {
                        // The event is used only while PREPARING_PINS; a deploy that arrives after
                        // the polling timeout has set ERROR is logged and ignored.
                        if (stateReducer.value.offlineSyncStep ==
                            SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_PINS
                        ) {
                            handleBackendFileDeployedForPins()
                        }
                    }

                    // Only logged: the lock reading the file does not end the transfer, completion
                    // waits for the disconnect.
                    SollaviaFileEvent.DEVICE_READ_FILE -> {
                        AppLogger.coreLogger.logInfo(
                            TAG,
                            "Processing DEVICE_READ_FILE event - waiting for device disconnect to call synchronize()"
                        )
                    }
                }
            }
        }

        viewModelScope.launch {
            // Each emission is a (current, total) pair; it is stored first so the UI shows
            // progress in every step.
            sollaviaLockProvider.syncProgress().collect { (current, total) ->
                val progress = SollaviaLockDetailsViewState.UploadProgress(current, total)
                stateReducer.onEvent(
                    SollaviaLockDetailsAction.SetSyncUploadProgress(progress)
                )

                val isSyncLogs = stateReducer.value.offlineSyncStep ==
                    SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_LOGS
                // total > 0 keeps the (0, 0) value set at the preparing steps from counting as
                // done; for example (3, 3) and (4, 3) are complete, while (0, 0) and (2, 3) are
                // not.
                val isComplete = progress.total > 0 && progress.current >= progress.total
                // Only the logs flow finishes on upload progress; a finished PIN upload still
                // waits for the device disconnect.
                if (isSyncLogs && isComplete) {
                    triggerLogsSyncCompletionIfNeeded("audit logs upload completed")
                }
            }
        }

        // Check lock's latest sync status on initialization
        // If inSync has changed, notify home page via SmartLockBus
        checkLockSyncStatus()
    }

    /**
     * Moves to SYNC_PINS before calling the provider, so a disconnect during activation is already
     * treated as the end of the PIN transfer. Success is only logged and completion comes from the
     * disconnect handler, while a failure moves the screen to ERROR.
     */
    private fun activateConfigFiles() {
        stateReducer.onEvent(
            SollaviaLockDetailsAction.SetOfflineSyncStep(
                offlineSyncStep = SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_PINS
            )
        )

        viewModelScope.launch {
            sollaviaLockProvider.activateConfigFiles().fold(
                onSuccess = {
                    AppLogger.coreLogger.logInfo(TAG, "Activate Config Files Success")
                },
                onFailure = { error ->
                    AppLogger.coreLogger.logErrorMessage(TAG, "Activate Config Files Failure: ${error.message}")
                    stateReducer.onEvent(
                        SollaviaLockDetailsAction.SetPreparingError(error.message ?: "Activation failed")
                    )
                }
            )
        }
    }

    /**
     * Refreshes lock info from the backend once at startup and tells other screens through
     * SmartLockBus when the lock's inSync flag differs from the one this screen was opened with.
     */
    private fun checkLockSyncStatus() {
        viewModelScope.launch {
            // After a PIN sync completeSyncAfterTransfer records the lock, so a reopened screen
            // keeps the state it already showed instead of a backend value that may not reflect
            // the sync yet.
            if (RecentLockTracker.isRecentlyLocked(smartLock.id)) {
                AppLogger.coreLogger.logInfo(
                    TAG,
                    "Lock ${smartLock.id} was recently synced, skipping backend fetch to preserve optimistic update"
                )
                return@launch
            }

            // NetworkOnly skips the Apollo normalized cache, so a cached lock cannot hide a recent
            // change; on failure the constructor values stay on screen.
            val latestLock = accessPointRepo.fetchSmartLock(
                id = smartLock.id,
                fetchPolicy = FetchPolicy.NetworkOnly
            ).getOrElse { error ->
                AppLogger.coreLogger.logErrorMessage(TAG, "Failed to fetch latest lock status: ${error.message}")
                return@launch
            }

            AppLogger.coreLogger.logInfo(
                TAG,
                "Fetched latest lock status: inSync=${latestLock.inSync}, wifiEnabled=${latestLock.wifiEnabled}"
            )

            // Once the backend reports the lock in sync the tracker entry is no longer needed, so
            // later openings fetch normally again.
            if (latestLock.inSync) {
                RecentLockTracker.clearLock(smartLock.id)
            }

            // Compared with the lock passed to the constructor, not the current state; for
            // example, opened with inSync false and fetched as true, the change is published with
            // inSync = true.
            val syncStatusChanged = latestLock.inSync != smartLock.inSync

            stateReducer.onEvent(
                SollaviaLockDetailsAction.SetLockInfo(
                    lockName = latestLock.name,
                    inSyncAt = latestLock.inSyncAt,
                    outOfSyncAt = latestLock.outOfSyncAt,
                    logsSyncDate = latestLock.accessLogSyncedAt,
                    batteryCharge = latestLock.batteryLevel,
                    inSync = latestLock.inSync,
                    wifiEnabled = latestLock.wifiEnabled
                )
            )

            if (syncStatusChanged) {
                AppLogger.coreLogger.logInfo(
                    TAG,
                    "Lock sync status changed, notifying home page to refresh"
                )
                SmartLockBus.publish(smartLock.id, inSync = latestLock.inSync)
            }
        }
    }

    /**
     * Final step of both flows: it calls synchronize once more after the device transfer, then
     * records success for the given step and returns the screen to IDLE. On failure it sets ERROR
     * and returns before any success handling.
     */
    private suspend fun completeSyncAfterTransfer(
        step: SollaviaLockDetailsViewState.OfflineSyncStep,
        trigger: String
    ) {
        AppLogger.coreLogger.logInfo(
            TAG,
            "Sync completion triggered by $trigger, calling synchronize()"
        )

        sollaviaLockProvider.synchronize().onFailure { error ->
            AppLogger.coreLogger.logErrorMessage(
                TAG,
                "Synchronize failed after trigger $trigger: ${error.message}"
            )
            stateReducer.onEvent(
                SollaviaLockDetailsAction.SetPreparingError(
                    error.message ?: "Synchronization failed"
                )
            )
            return
        }

        AppLogger.coreLogger.logInfo(
            TAG,
            "Synchronize successful after trigger: $trigger"
        )

        if (step == SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_PINS) {
            // Runs the double click in a separate coroutine so the 100 ms gap between clicks does
            // not hold back the state updates below.
            viewModelScope.launch {
                hapticsProvider.heavyClick()
                delay(100.milliseconds)
                hapticsProvider.heavyClick()
            }
            // Recorded so a checkLockSyncStatus run soon after skips the backend fetch;
            // SmartLockBus is then told that a user action changed the lock.
            RecentLockTracker.recordLock(smartLock.id)
            SmartLockBus.publish(smartLock.id, userAction = true)
            stateReducer.onEvent(SollaviaLockDetailsAction.SetPinSyncSuccessSinceOpen)
        }
        if (step == SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_LOGS) {
            stateReducer.onEvent(SollaviaLockDetailsAction.SetLogSyncSuccess)
        }

        // Reached only after a successful synchronize; it clears any error and sets the step to
        // IDLE.
        stateReducer.onEvent(SollaviaLockDetailsAction.ReturnToLanding)
    }

    /**
     * Starts the PIN flow: it asks the backend for offline updates, then polls synchronize until a
     * BACKEND_FILE_DEPLOYED event cancels the polling or the rounds run out.
     */
    private fun createOfflineUpdates() {
        stateReducer.onEvent(
            SollaviaLockDetailsAction.SetOfflineSyncStep(
                offlineSyncStep = SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_PINS
            )
        )

        requestSmartLockOfflineUpdates(
            onSuccess = {
                pinsPollingJob = viewModelScope.launch {
                    var isFirstSync = true
                    var pollingInterval = 5.seconds
                    // Fifty rounds with a 5 s first wait and 2 s after that add up to 5 + 49 × 2 =
                    // 103 s of delays before the timeout check below.
                    repeat(50) {
                        delay(pollingInterval)
                        sollaviaSync()

                        // Poll faster once the first synchronization has run
                        if (isFirstSync) {
                            isFirstSync = false
                            pollingInterval = 2.seconds
                            AppLogger.coreLogger.logInfo(
                                TAG,
                                "First sync completed, reducing polling interval to 2 seconds"
                            )
                        }
                    }

                    // If no deployed file arrived while polling, the wait ends with an error so the
                    // screen does not stay in PREPARING_PINS.
                    if (isActive && stateReducer.value.offlineSyncStep ==
                        SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_PINS
                    ) {
                        AppLogger.coreLogger.logWarningMessage(
                            TAG,
                            "Pins: backend file not deployed after 50 polling rounds"
                        )
                        stateReducer.onEvent(
                            SollaviaLockDetailsAction.SetPreparingError("Pin file was not deployed in time")
                        )
                    }
                }
            },
            onFailure = {
                stateReducer.onEvent(
                    SollaviaLockDetailsAction.SetPreparingError("Failed to request offline updates")
                )
            }
        )
    }

    /**
     * Thin wrapper so the polling loops read as sync steps; it returns the provider's Result
     * unchanged.
     */
    private suspend fun sollaviaSync(): Result<Unit> {
        return sollaviaLockProvider.synchronize()
    }

    private fun getAuditLogFileCount(): Int {
        return sollaviaLockProvider.getAuditLogFileCount()
    }

    private fun getConfigFileCount(): Int {
        return sollaviaLockProvider.getConfigFileCount()
    }

    /**
     * Called only while PREPARING_PINS. It stops polling first, so the polling loop can neither
     * synchronize alongside this call nor report its timeout error.
     */
    private fun handleBackendFileDeployedForPins() {
        pinsPollingJob?.cancel()
        pinsPollingJob = null
        AppLogger.coreLogger.logInfo(TAG, "BACKEND_FILE_DEPLOYED received (PINS), canceled polling job")

        viewModelScope.launch {
            sollaviaLockProvider.synchronize().fold(
                onSuccess = {
                    val configCount = getConfigFileCount()
                    if (configCount > 0) {
                        // At least one config file moves the flow to SYNC_PINS; zero files after a
                        // successful synchronize is treated as an error.
                        activateConfigFiles()
                    } else {
                        stateReducer.onEvent(
                            SollaviaLockDetailsAction.SetPreparingError("No config files available")
                        )
                    }
                },
                onFailure = { error ->
                    AppLogger.coreLogger.logErrorMessage(
                        TAG,
                        "Synchronize on backend file change Failure: ${error.message}"
                    )
                    stateReducer.onEvent(
                        SollaviaLockDetailsAction.SetPreparingError(
                            error.message ?: "Synchronization failed"
                        )
                    )
                }
            )
        }
    }

    /**
     * The callbacks run inside the launched coroutine after the repository call returns; the
     * callers here ignore the id passed to onSuccess.
     */
    private fun requestSmartLockOfflineAuditLogs(onSuccess: (String) -> Unit, onFailure: () -> Unit) {
        viewModelScope.launch {
            val id = sollaviaRepo.requestSmartLockOfflineAuditLogs(smartLock.id).getOrElse { error ->
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "Request smart lock offline audit logs failed: ${error.message}"
                )
                onFailure()
                return@launch
            }

            AppLogger.coreLogger.logInfo(TAG, "Requested offline audit logs successfully: id = $id")
            onSuccess(id)
        }
    }

    /**
     * Same shape as requestSmartLockOfflineAuditLogs, but it asks the backend for offline updates;
     * createOfflineUpdates starts polling only from onSuccess.
     */
    private fun requestSmartLockOfflineUpdates(onSuccess: (String) -> Unit, onFailure: () -> Unit) {
        viewModelScope.launch {
            val id = sollaviaRepo.requestSmartLockOfflineUpdates(smartLock.id).getOrElse { error ->
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "Request smart lock offline updates failed: ${error.message}"
                )
                onFailure()
                return@launch
            }

            AppLogger.coreLogger.logInfo(TAG, "Requested offline updates successfully: id = $id")
            onSuccess(id)
        }
    }

    /**
     * Starts the logs flow: it asks the backend for offline audit logs, then tries up to ten times
     * to synchronize and find audit log files, activating them on the first attempt that has any.
     */
    private fun startLogsFlow() {
        stateReducer.onEvent(
            SollaviaLockDetailsAction.SetOfflineSyncStep(
                offlineSyncStep = SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_LOGS
            )
        )

        requestSmartLockOfflineAuditLogs(
            onSuccess = {
                logsPollingJob = viewModelScope.launch {
                    repeat(10) { attempt ->
                        if (!isActive) return@launch

                        // A failed synchronize is only logged; the attempt still ends with the
                        // retry delay, so one bad call does not end the flow.
                        val syncError = sollaviaSync().exceptionOrNull()
                        if (syncError == null) {
                            val auditFiles = getAuditLogFileCount()
                            if (auditFiles > 0) {
                                AppLogger.coreLogger.logInfo(
                                    TAG,
                                    "Logs: found $auditFiles audit log file(s) on attempt ${attempt + 1}"
                                )

                                // Config files are activated before audit log files, and audit log
                                // activation only starts if config activation succeeds.
                                sollaviaLockProvider.activateConfigFiles().fold(
                                    onSuccess = {
                                        AppLogger.coreLogger.logInfo(
                                            TAG,
                                            "Logs: activateConfigFiles succeeded, activating audit log files"
                                        )
                                        activateAuditLogFiles()
                                    },
                                    onFailure = { error ->
                                        AppLogger.coreLogger.logErrorMessage(
                                            TAG,
                                            "Logs: activateConfigFiles failed: ${error.message}"
                                        )
                                        stateReducer.onEvent(
                                            SollaviaLockDetailsAction.SetPreparingError(
                                                error.message ?: "Activation failed"
                                            )
                                        )
                                    }
                                )
                                // Ends the loop after the first attempt that finds files, whether
                                // activation succeeded or not, so no further attempt can overwrite
                                // its outcome.
                                return@launch
                            }
                        } else {
                            AppLogger.coreLogger.logWarningMessage(
                                TAG,
                                "Logs: synchronize failed on attempt ${attempt + 1}: ${syncError.message}"
                            )
                        }

                        // No wait after the tenth attempt, since the timeout check follows right
                        // away.
                        if (attempt < 9) {
                            delay(LOGS_RETRY_DELAY)
                        }
                    }

                    // Sets the error only if the job is still running and the step is still
                    // PREPARING_LOGS, so a step changed elsewhere during the loop is not
                    // overwritten.
                    if (isActive && stateReducer.value.offlineSyncStep ==
                        SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_LOGS
                    ) {
                        AppLogger.coreLogger.logWarningMessage(
                            TAG,
                            "Logs: no audit log files after 10 attempts"
                        )
                        stateReducer.onEvent(
                            SollaviaLockDetailsAction.SetPreparingError("No audit log files available")
                        )
                    }
                }
            },
            onFailure = {
                stateReducer.onEvent(
                    SollaviaLockDetailsAction.SetPreparingError("Failed to request offline audit logs")
                )
            }
        )
    }

    /**
     * Both the disconnect handler and the progress collector can call this while in SYNC_LOGS. The
     * flag is set before launching, so a second trigger that arrives while completion is suspended
     * is skipped. Once completion sets IDLE or ERROR, later triggers are not reached.
     */
    private fun triggerLogsSyncCompletionIfNeeded(trigger: String) {
        if (logsSyncInProgress) {
            AppLogger.coreLogger.logInfo(
                TAG,
                "Skipping logs sync completion trigger ($trigger): already in progress"
            )
            return
        }

        logsSyncInProgress = true
        AppLogger.coreLogger.logInfo(TAG, "Starting logs sync completion from trigger: $trigger")
        viewModelScope.launch {
            try {
                completeSyncAfterTransfer(
                    step = SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_LOGS,
                    trigger = trigger
                )
            } finally {
                // Cleared in finally so a failed or cancelled completion does not block the next
                // trigger.
                logsSyncInProgress = false
            }
        }
    }

    /**
     * Moves to SYNC_LOGS, which in reducer also resets wasDeviceConnectedDuringSync. The flag is
     * cleared here so the new logs transfer can complete even if an earlier run left it set.
     */
    private fun activateAuditLogFiles() {
        stateReducer.onEvent(
            SollaviaLockDetailsAction.SetOfflineSyncStep(
                offlineSyncStep = SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_LOGS
            )
        )
        logsSyncInProgress = false

        viewModelScope.launch {
            sollaviaLockProvider.activateAuditLogFiles().fold(
                onSuccess = {
                    AppLogger.coreLogger.logInfo(TAG, "Activate Audit Log Files Success")
                },
                onFailure = { error ->
                    AppLogger.coreLogger.logErrorMessage(
                        TAG,
                        "Activate Audit Log Files Failure: ${error.message}"
                    )
                    stateReducer.onEvent(
                        SollaviaLockDetailsAction.SetPreparingError(error.message ?: "Activation failed")
                    )
                }
            )
        }
    }

    /**
     * Entry point for UI actions; any LockDetailsAction not listed is ignored, and dismissing the
     * error dialog takes the same path as a completed sync.
     */
    fun handleEvent(event: LockDetailsAction) = when (event) {
        is LockDetailsAction.CreateOfflineUpdates -> createOfflineUpdates()
        is LockDetailsAction.SynchronizeLogs -> startLogsFlow()
        is LockDetailsAction.DismissErrorDialog -> stateReducer.onEvent(SollaviaLockDetailsAction.ReturnToLanding)
        else -> Unit
    }

    /**
     * Computes each new state from the previous state with copy; the only outside input it reads
     * is the provider's tap to unlock setting.
     */
    override fun reducer(
        state: SollaviaLockDetailsViewState,
        action: SollaviaLockDetailsAction
    ): SollaviaLockDetailsViewState = when (action) {
        is SollaviaLockDetailsAction.SetLockInfo -> {
            // syncDate shows inSyncAt while the lock is in sync and outOfSyncAt otherwise. A null
            // battery level is never low; for example, 5 is low and 6 is not.
            state.copy(
                lockName = action.lockName,
                syncDate = if (action.inSync) action.inSyncAt else action.outOfSyncAt,
                logsSyncDate = action.logsSyncDate,
                batteryCharge = action.batteryCharge,
                isOnline = action.wifiEnabled,
                isLowBattery = action.batteryCharge?.let { it <= 5 } == true,
                isLockInSync = action.inSync,
                syncPinsEnabled = !action.wifiEnabled && !action.inSync &&
                    sollaviaLockProvider.isTapToUnlockEnabled(),
                syncLogsEnabled = !action.wifiEnabled && sollaviaLockProvider.isTapToUnlockEnabled(),
                lockSyncState = when {
                    // The order of checks decides the result: wifi beats everything, so
                    // wifiEnabled true with inSync false still gives LOCK_IS_ONLINE.
                    action.wifiEnabled -> SollaviaLockDetailsViewState.LockSyncState.LOCK_IS_ONLINE
                    action.inSync -> SollaviaLockDetailsViewState.LockSyncState.LOCK_IN_SYNC
                    // Reached only for an offline lock that is out of sync.
                    !sollaviaLockProvider.isTapToUnlockEnabled() ->
                        SollaviaLockDetailsViewState.LockSyncState.TAP_TO_UNLOCK_NOT_ENABLED
                    else -> SollaviaLockDetailsViewState.LockSyncState.READY_TO_SYNC
                }
            )
        }

        is SollaviaLockDetailsAction.SetDeviceConnectionState -> state.copy(
            deviceConnectionState = if (action.isConnected) {
                SollaviaLockDetailsViewState.DeviceConnectionState.CONNECTED
            } else {
                SollaviaLockDetailsViewState.DeviceConnectionState.DISCONNECTED
            },
            wasDeviceConnectedDuringSync = state.wasDeviceConnectedDuringSync || action.isConnected
        )

        is SollaviaLockDetailsAction.SetOfflineSyncStep -> {
            // Entering a preparing step resets progress to (0, 0), which the progress collector
            // treats as not complete because the total is zero.
            val step = action.offlineSyncStep
            state.copy(
                syncUploadProgress = if (
                    step == SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_PINS ||
                    step == SollaviaLockDetailsViewState.OfflineSyncStep.PREPARING_LOGS
                ) {
                    SollaviaLockDetailsViewState.UploadProgress(0, 0)
                } else {
                    state.syncUploadProgress
                },
                offlineSyncStep = step,
                wasDeviceConnectedDuringSync = if (
                    step == SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_PINS ||
                    step == SollaviaLockDetailsViewState.OfflineSyncStep.SYNC_LOGS
                ) {
                    // A new transfer starts, so earlier connections no longer count as connected
                    // during this sync.
                    false
                } else {
                    state.wasDeviceConnectedDuringSync
                }
            )
        }

        is SollaviaLockDetailsAction.SetSyncUploadProgress -> state.copy(
            syncUploadProgress = action.progress
        )

        is SollaviaLockDetailsAction.SetPreparingError -> state.copy(
            offlineSyncStep = if (action.message != null) {
                // A null message only clears the error text and keeps the current step; every
                // caller in this class passes a message, which moves the step to ERROR.
                SollaviaLockDetailsViewState.OfflineSyncStep.ERROR
            } else {
                state.offlineSyncStep
            },
            preparingError = action.message
        )

        // Shared by successful completion and dismissal of the error dialog.
        SollaviaLockDetailsAction.ReturnToLanding -> state.copy(
            offlineSyncStep = SollaviaLockDetailsViewState.OfflineSyncStep.IDLE,
            preparingError = null
        )

        // Disables the PIN sync button after success until a later SetLockInfo computes it again.
        SollaviaLockDetailsAction.SetPinSyncSuccessSinceOpen -> state.copy(
            syncPinsEnabled = false,
            syncUploadProgress = SollaviaLockDetailsViewState.UploadProgress(0, 0),
            pinSyncSuccessSinceOpen = true
        )

        // The log sync date comes from the device clock at the moment of success, formatted
        // through StringUtils, not from the backend.
        SollaviaLockDetailsAction.SetLogSyncSuccess -> state.copy(
            logsSyncDate = StringUtils.formatInstantDate(Instant.now().toString())
        )
    }

    /**
     * Cancels both polling jobs and stops the provider's device and file event streams; the
     * syncProgress stream has no matching stop call here.
     */
    override fun onCleared() {
        super.onCleared()
        pinsPollingJob?.cancel()
        logsPollingJob?.cancel()
        sollaviaLockProvider.stopDeviceEvents()
        sollaviaLockProvider.stopFileEvents()
    }
}
