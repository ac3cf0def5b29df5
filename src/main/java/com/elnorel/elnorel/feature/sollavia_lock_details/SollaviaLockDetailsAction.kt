/*
 * Defines the closed set of actions for the lock details feature, each carrying the values needed
 * to change SollaviaLockDetailsViewState, such as lock info, connection state, offline sync step
 * and upload progress.
 */
package com.elnorel.elnorel.feature.sollavia_lock_details

import app.callback.Action
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewState.OfflineSyncStep
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewState.UploadProgress

/**
 * Being sealed, every subtype is declared here, so a when over this type can be exhaustive without
 * an else branch.
 */
sealed interface SollaviaLockDetailsAction : Action {

    data object ReturnToLanding : SollaviaLockDetailsAction

    data class SetDeviceConnectionState(val isConnected: Boolean) : SollaviaLockDetailsAction

    /**
     * inSyncAt and outOfSyncAt arrive as separate strings, while the view state keeps only one
     * syncDate.
     */
    data class SetLockInfo(
        val lockName: String,
        val inSyncAt: String,
        val outOfSyncAt: String,
        val logsSyncDate: String,
        val batteryCharge: Int?,
        val inSync: Boolean,
        val wifiEnabled: Boolean,
    ) : SollaviaLockDetailsAction

    data object SetLogSyncSuccess : SollaviaLockDetailsAction
    data class SetOfflineSyncStep(val offlineSyncStep: OfflineSyncStep) : SollaviaLockDetailsAction
    data object SetPinSyncSuccessSinceOpen : SollaviaLockDetailsAction
    /**
     * The message may be null.
     */
    data class SetPreparingError(val message: String?) : SollaviaLockDetailsAction
    data class SetSyncUploadProgress(val progress: UploadProgress) : SollaviaLockDetailsAction
}
