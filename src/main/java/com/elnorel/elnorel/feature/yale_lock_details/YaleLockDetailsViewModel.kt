/*
 * Runs a lock details screen: it connects to one lock when created and on a connect click, syncs
 * it on a sync click, and closes the connection when cleared. Each step sends actions that reducer
 * turns into a new LockDetailsViewState. The connection field is the shared handle, so syncing
 * relies on an earlier connect having set it.
 */
package com.elnorel.elnorel.feature.yale_lock_details

import androidx.lifecycle.viewModelScope
import app.click.ClickEvent
import app.click.LockDetailsViewState
import com.tallevo.ble.connection.Connection
import com.tallevo.network.AuResult
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.integration.YaleLockProvider
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * The initial low-battery flag follows the reducer's rule: a charge of 5 or less is low, and an
 * unknown charge is not.
 */
internal class YaleLockDetailsViewModel(
    private val lockId: String,
    batteryCharge: Int?,
    private val yaleLockProvider: YaleLockProvider
) : BaseViewModel<LockDetailsViewState, YaleLockDetailsAction>(
    initialState = LockDetailsViewState(
        batteryCharge = batteryCharge,
        isLowBattery = batteryCharge?.let { it <= 5 } ?: false
    )
) {

    companion object

    // The current lock connection, set by connectToLock and used by synchronizeLock and
    // closeLockConnection; it stays null until connectToLock assigns it.
    private var connection: Connection? = null

    init {
        connectToLock()
    }

    private fun connectToLock() {
        // This is sent before the launch, so the screen shows connecting at once, before the
        // lookup suspends.
        stateReducer.onEvent(YaleLockDetailsAction.ConnectionInProgress)
        viewModelScope.launch {
            yaleLockProvider.getLock(lockId)?.let {
                // Any earlier connection is closed before it is replaced; if the lookup returns
                // null, the old connection stays and is used below.
                yaleLockProvider.closeConnection(connection)
                connection = yaleLockProvider.createConnection(it)
                stateReducer.onEvent(YaleLockDetailsAction.SetLockName(it.name))
            }

            // Copying the mutable field into a local val allows non-null use; with no connection
            // at all, the attempt ends as ConnectionFailure.
            val connection = this@YaleLockDetailsViewModel.connection ?: return@launch stateReducer.onEvent(
                YaleLockDetailsAction.ConnectionFailure
            )
            val result = yaleLockProvider.openLockConnection(
                connection = connection
            )

            // Any result other than AuResult.Success counts as a failure.
            if (result is AuResult.Success<*>) {
                stateReducer.onEvent(
                    YaleLockDetailsAction.ConnectionSuccessful(connection.lock.name, connection.lock.batteryInfo?.level)
                )
            } else {
                stateReducer.onEvent(YaleLockDetailsAction.ConnectionFailure)
            }
        }
    }

    private fun synchronizeLock() {
        stateReducer.onEvent(YaleLockDetailsAction.SynchronizationInProgress)
        viewModelScope.launch {

            // Syncing needs a connection from connectToLock; without one it sends
            // ConnectionFailure, not SynchronizationFailure.
            val connection = this@YaleLockDetailsViewModel.connection ?: return@launch stateReducer.onEvent(
                YaleLockDetailsAction.ConnectionFailure
            )
            val result = yaleLockProvider.synchronizeLock(
                connection = connection,
            )

            if (result is AuResult.Success<*>) {
                stateReducer.onEvent(YaleLockDetailsAction.SynchronizationComplete)
            } else {
                stateReducer.onEvent(YaleLockDetailsAction.SynchronizationFailure)
            }
        }
    }

    override fun reducer(state: LockDetailsViewState, action: YaleLockDetailsAction): LockDetailsViewState {
        return when (action) {
            is YaleLockDetailsAction.ConnectionInProgress -> {
                state.copy(
                    isConnecting = true
                )
            }
            is YaleLockDetailsAction.SetLockName -> {
                // A null name becomes an empty string.
                state.copy(
                    lockName = action.lockName.orEmpty()
                )
            }
            is YaleLockDetailsAction.ConnectionSuccessful -> {
                // Battery level arrives as a fraction; keep the previous charge when it is missing
                val batteryCharge = action.batteryLevel?.let {
                    (it * 100).toInt()
                } ?: state.batteryCharge
                // Example: a level of 0.04 gives 4, which is low; toInt truncates, so 0.059 gives
                // 5, which is still low, and 0.06 gives 6.
                state.copy(
                    lockName = action.lockName.orEmpty(),
                    batteryCharge = batteryCharge,
                    isLowBattery = batteryCharge?.let { it <= 5 } ?: false,
                    isConnecting = false,
                    isConnected = true,
                    connectionFailed = false
                )
            }
            is YaleLockDetailsAction.ConnectionFailure -> {
                state.copy(
                    isConnecting = false,
                    isConnected = false,
                    connectionFailed = true
                )
            }
            is YaleLockDetailsAction.SynchronizationInProgress -> {
                state.copy(
                    isSyncing = true
                )
            }
            is YaleLockDetailsAction.SynchronizationComplete -> {
                // This clears syncFailed left by an earlier failed run.
                state.copy(
                    isSyncing = false,
                    isSyncComplete = true,
                    syncFailed = false
                )
            }
            is YaleLockDetailsAction.SynchronizationFailure -> {
                state.copy(
                    isSyncing = false,
                    syncFailed = true
                )
            }
        }
    }

    // Click events other than connect and sync are ignored.
    fun onEvent(event: ClickEvent) = when (event) {
        is ClickEvent.ConnectToLockClick -> connectToLock()
        is ClickEvent.SynchronizeLockClick -> synchronizeLock()
        else -> Unit
    }

    override fun onCleared() {
        closeLockConnection()
        super.onCleared()
    }

    private fun closeLockConnection() {
        // NonCancellable replaces the scope's Job for this launch, so the close is not cancelled
        // along with viewModelScope while the view model is cleared.
        viewModelScope.launch(NonCancellable) {
            yaleLockProvider.closeConnection(connection)
        }
    }
}
