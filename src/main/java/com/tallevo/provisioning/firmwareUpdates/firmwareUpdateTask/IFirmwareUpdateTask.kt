/*
 * Defines the contract for sending a firmware image to a device as a flow of update states, with
 * an optional callback that reports chunk-size changes.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.provisioning.firmwareUpdates.FirmwareUpdateState
import kotlinx.coroutines.flow.Flow
import java.io.InputStream

interface IFirmwareUpdateTask {
    suspend fun transferFirmwareImage(
        firmwareImage: InputStream,
        imageSize: Int,
        attempt: Int,
        callback: TransferCallback?
    ): Flow<FirmwareUpdateState>

    interface TransferCallback {
        fun onChunkSizeUpdated(chunkSize: Int)
    }
}
