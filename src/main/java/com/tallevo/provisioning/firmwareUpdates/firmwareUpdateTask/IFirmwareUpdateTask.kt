package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import transfer.TransferResult
import java.io.InputStream

/**
 * callback may be null when chunk-size changes need not be reported.
 */
internal interface IFirmwareUpdateTask {
    suspend fun transferFirmwareImage(
        firmwareImage: InputStream,
        imageSize: Int,
        attempt: Int,
        callback: TransferCallback?
    ): TransferResult

    interface TransferCallback {
        fun onChunkSizeUpdated(chunkSize: Int)
    }
}
