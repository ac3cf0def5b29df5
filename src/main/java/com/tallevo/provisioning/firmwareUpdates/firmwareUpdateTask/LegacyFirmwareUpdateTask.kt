package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import transfer.TransferResult
import java.io.InputStream

internal class LegacyFirmwareUpdateTask : IFirmwareUpdateTask {
    override suspend fun transferFirmwareImage(
        firmwareImage: InputStream,
        imageSize: Int,
        attempt: Int,
        callback: IFirmwareUpdateTask.TransferCallback?
    ): TransferResult = TODO("Not yet implemented")
}
