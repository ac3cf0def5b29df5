/*
 * Holds the immutable state of the lock details screen, whose defaults describe a disconnected,
 * idle, in-sync lock with no battery reading. The nested enums and UploadProgress supply the
 * connection, sync-state and offline-step values that actions carry in.
 */
package com.elnorel.elnorel.feature.sollavia_lock_details

data class SollaviaLockDetailsViewState(
    val lockName: String = "",
    val syncDate: String = "",
    val logsSyncDate: String = "",
    val batteryCharge: Int? = null,
    val isOnline: Boolean = false,
    val isLowBattery: Boolean = false,
    val isLockInSync: Boolean = true,
    val syncPinsEnabled: Boolean = false,
    val syncLogsEnabled: Boolean = false,
    val syncUploadProgress: UploadProgress = UploadProgress(0, 0),
    val deviceConnectionState: DeviceConnectionState = DeviceConnectionState.DISCONNECTED,
    val lockSyncState: LockSyncState = LockSyncState.LOCK_IN_SYNC,
    val offlineSyncStep: OfflineSyncStep = OfflineSyncStep.IDLE,
    val wasDeviceConnectedDuringSync: Boolean = false,
    val preparingError: String? = null,
    val pinSyncSuccessSinceOpen: Boolean = false,
) {

    enum class DeviceConnectionState {
        CONNECTED,
        DISCONNECTED,
    }

    enum class LockSyncState {
        LOCK_IS_ONLINE,
        LOCK_IN_SYNC,
        TAP_TO_UNLOCK_NOT_ENABLED,
        READY_TO_SYNC,
    }

    enum class OfflineSyncStep {
        IDLE,
        PREPARING_PINS,
        PREPARING_LOGS,
        SYNC_PINS,
        SYNC_LOGS,
        ERROR,
    }

    /**
     * Plain counts; nothing here keeps current within total.
     */
    data class UploadProgress(val current: Int, val total: Int)
}
