/*
 * Defines the events that the lock details view model passes to its reducer, each reporting a step
 * or outcome of connecting to or synchronizing a lock.
 */
package com.elnorel.elnorel.feature.yale_lock_details

import app.callback.Action

sealed interface YaleLockDetailsAction : Action {
    data object ConnectionInProgress : YaleLockDetailsAction
    data class SetLockName(val lockName: String?): YaleLockDetailsAction
    /**
     * batteryLevel is a fraction, which the reducer scales to a whole percentage.
     */
    data class ConnectionSuccessful(val lockName: String?, val batteryLevel: Double?) : YaleLockDetailsAction
    data object ConnectionFailure : YaleLockDetailsAction

    data object SynchronizationInProgress : YaleLockDetailsAction
    data object SynchronizationComplete: YaleLockDetailsAction
    data object SynchronizationFailure: YaleLockDetailsAction
}
