/*
 * Drives the lock details screen: creating the ViewModel starts a connection attempt at once, and
 * Connect and Synchronize events launch further coroutines. Each coroutine reports progress by
 * dispatching YaleLockAction values, and reduce turns each action into a new ScreenState copy. The
 * mutable connection field is the state that connecting, synchronizing and clearing share, so
 * synchronizing needs an earlier connect to have created it. When the ViewModel is cleared, the
 * current connection is passed to the provider to close.
 */
package com.elnorel.elnorel.ui.yale_lock_details

import androidx.lifecycle.viewModelScope
import com.tallevo.ble.connection.Connection
import com.tallevo.network.AuResult
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.smart_locks.YaleLockProvider
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import state.ScreenState

class YaleLockDetailsViewModel(
    private val lockId: String,
    private val yaleLockProvider: YaleLockProvider,
) : BaseViewModel<ScreenState, YaleLockAction>(
    initialState = ScreenState()
) {

    /**
     * Assigned only in connectToLock; it stays null until a lock is found and is kept across later
     * attempts.
     */
    private var connection: Connection? = null

    init {
        connectToLock()
    }

    private fun closeLockConnection() {
        // viewModelScope is cancelled when the ViewModel is cleared; NonCancellable replaces the
        // scope's job, so this close still runs when called from onCleared.
        viewModelScope.launch(NonCancellable) {
            yaleLockProvider.closeConnection(connection)
        }
    }

    private fun connectToLock() {
        dispatcher.dispatch(YaleLockAction.Loading)

        viewModelScope.launch {
            val lock = yaleLockProvider.getLock(lockId)

            if (lock != null) {
                // Any connection from an earlier attempt is handed to closeConnection before a new
                // one replaces it.
                yaleLockProvider.closeConnection(connection)
                connection = yaleLockProvider.createLockConnection(lock)
                dispatcher.dispatch(YaleLockAction.LockNamed(lock.name))
            }

            // A local copy of the var field allows a smart cast and keeps one value for the rest
            // of the coroutine. If getLock returned null, an earlier connection, if one exists, is
            // still opened here.
            val connection = connection

            if (connection == null) {
                dispatcher.dispatch(YaleLockAction.ConnectFailed)
                return@launch
            }

            when (yaleLockProvider.openLockConnection(connection)) {
                is AuResult.Success -> {
                    // Missing battery info counts as 0.0, which gives 0%, and reduce flags that as
                    // low battery.
                    dispatcher.dispatch(
                        YaleLockAction.Connected(
                            name = connection.lock.name,
                            batteryPercent = toPercent(connection.lock.batteryInfo?.level ?: 0.0)
                        )
                    )
                }
                else -> {
                    dispatcher.dispatch(YaleLockAction.ConnectFailed)
                }
            }
        }
    }

    /**
     * Scales a fraction to a whole percent and truncates: 0.42 gives 42, and 0.999 gives 99.
     */
    private fun toPercent(level: Double): Int = (level * 100).toInt()

    private fun synchronizeLock() {
        dispatcher.dispatch(YaleLockAction.Synchronizing)

        viewModelScope.launch {
            val connection = connection

            // Synchronizing before any connection exists is reported as a connect failure, not as
            // a sync failure.
            if (connection == null) {
                dispatcher.dispatch(YaleLockAction.ConnectFailed)
                return@launch
            }

            when (yaleLockProvider.synchronizeLock(connection)) {
                is AuResult.Success -> {
                    dispatcher.dispatch(YaleLockAction.Synchronized)
                }
                else -> {
                    dispatcher.dispatch(YaleLockAction.SyncFailed)
                }
            }
        }
    }

    fun onEvent(event: YaleLockEvent) {
        when (event) {
            is YaleLockEvent.Connect -> {
                connectToLock()
            }
            is YaleLockEvent.Synchronize -> {
                synchronizeLock()
            }
        }
    }


    /**
     * Every branch copies oldState and changes only the fields it lists.
     */
    override fun reduce(oldState: ScreenState, action: YaleLockAction): ScreenState {
        return when (action) {
            is YaleLockAction.Loading -> {
                oldState.copy(
                    isLoading = true
                )
            }
            is YaleLockAction.Connected -> {
                // isLowBattery is true at 5% or below: 5 gives true, 6 gives false.
                oldState.copy(
                    name = action.name.orEmpty(),
                    batteryPercent = action.batteryPercent,
                    isLowBattery = action.batteryPercent <= 5,
                    isLoading = false,
                    isConnected = true,
                    isConnectFailed = false
                )
            }
            is YaleLockAction.ConnectFailed -> {
                oldState.copy(
                    isLoading = false,
                    isConnected = false,
                    isConnectFailed = true
                )
            }
            is YaleLockAction.Synchronizing -> {
                oldState.copy(
                    isSynchronizing = true
                )
            }
            is YaleLockAction.Synchronized -> {
                oldState.copy(
                    isSynchronizing = false,
                    isSynchronized = true,
                    isSyncFailed = false
                )
            }
            is YaleLockAction.SyncFailed -> {
                // isSynchronized keeps its old value, so an earlier success stays set alongside
                // isSyncFailed.
                oldState.copy(
                    isSynchronizing = false,
                    isSyncFailed = true
                )
            }
            is YaleLockAction.LockNamed -> {
                oldState.copy(
                    name = action.name.orEmpty(),
                )
            }
        }
    }

    override fun onCleared() {
        closeLockConnection()
        super.onCleared()
    }

    companion object
}
