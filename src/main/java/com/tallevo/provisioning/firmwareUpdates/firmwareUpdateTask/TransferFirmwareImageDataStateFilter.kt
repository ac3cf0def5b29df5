/*
 * Predicate over progress responses that is true only for DATA_TRANSFER, TRANSFER_COMPLETE and
 * SIGNATURE_TRANSFER.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask.ProgressResponse
import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask.ProgressState

internal class TransferFirmwareImageDataStateFilter : suspend (ProgressResponse) -> Boolean {
    /**
     * Any other state, including IDLE, PAUSED, ABORTED, VERIFIED and BATTERY_LOW, yields false.
     */
    override suspend fun invoke(value: ProgressResponse): Boolean = value.state == ProgressState.DATA_TRANSFER ||
                value.state == ProgressState.TRANSFER_COMPLETE ||
                value.state == ProgressState.SIGNATURE_TRANSFER
}
