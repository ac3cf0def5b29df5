/*
 * States a firmware update can report, as a sealed type; most are objects with no data, while the
 * check result, transfer progress, success map and failure Throwable carry payloads.
 */
package com.tallevo.provisioning.firmwareUpdates

sealed class FirmwareUpdateState {
    object AlreadyInProgress : FirmwareUpdateState()
    object AwaitingRetry : FirmwareUpdateState()
    object Connecting : FirmwareUpdateState()
    object Finalizing : FirmwareUpdateState()
    /**
     * Wraps a check outcome so it can be reported as one more update state.
     */
    data class FirmwareUpdateCheckResult(
        val checkUpdateResult: CheckFWUpdateRequiredResult
    ) : FirmwareUpdateState()
    object Installing : FirmwareUpdateState()
    object PreProcessCommandsCompleted : FirmwareUpdateState()
    object Starting : FirmwareUpdateState()
    data class Transferring(val progress: Int, val firmwareSize: Int) : FirmwareUpdateState()
    data class UpdateSuccess(
        val map: Map<String, String>
    ) : FirmwareUpdateState()
    data class UpdateFailed(
        val error: Throwable
    ) : FirmwareUpdateState()
}
